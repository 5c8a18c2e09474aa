/*
 * Checks that activity lifecycle changes and the H5 page's JavaScript bridge reach Adjust. Each
 * test starts the SDK in @Before and tears it down in @After. It then polls the SDK's private
 * package queue and internal state through reflection until the expected session, foreground or
 * background state, or event tokens show up.
 */
package com.welberel.vip222

import android.Manifest
import android.app.Activity
import com.adjust.sdk.ActivityKind
import com.adjust.sdk.ActivityPackage
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

/**
 * Adjust runs here on a sandbox config of the test's own, offline, so nothing leaves this machine; its
 * package queue then holds what was tracked.
 */
@RunWith(RobolectricTestRunner::class)
class AdjustTrackerTest {
    @Before
    fun startAdjust() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric's application starts without INTERNET, so it is granted before the SDK is
        // created.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        // This is set before onCreate, so offline mode holds from the very first package on.
        Adjust.setOfflineMode(true)
        Adjust.onCreate(AdjustConfig(app, "abcdefghijkl", AdjustConfig.ENVIRONMENT_SANDBOX))
    }

    @After
    fun stopAdjust() {
        // Ending the instance here lets the next @Before create a fresh default instance.
        Adjust.getDefaultInstance().teardown()
    }

    /**
     * The field is read anew on each call because every test builds its own default instance.
     */
    private fun activityHandler(): Any = ReflectionHelpers.getField(Adjust.getDefaultInstance(), "activityHandler")

    /** Waits for Adjust's own threads until the package queue satisfies the condition. */
    private fun awaitQueue(condition: (List<ActivityPackage>) -> Boolean): List<ActivityPackage> {
        // 200 tries with a 50 ms sleep give the SDK about ten seconds before the test fails.
        repeat(200) {
            val packageHandler = ReflectionHelpers.getField<Any?>(activityHandler(), "packageHandler")
            val queue = packageHandler?.let { ReflectionHelpers.getField<List<ActivityPackage>>(it, "packageQueue") }
            // The SDK's own threads change the queue, so it is copied under its lock. Before the
            // package handler exists, the copy is an empty list.
            val copy = queue?.let { synchronized(it) { it.toList() } } ?: emptyList()
            if (condition(copy)) return copy
            Thread.sleep(50)
        }
        throw AssertionError("Adjust's queue never met the condition")
    }

    /**
     * This reuses the polling loop for any condition and ignores the queue itself.
     */
    private fun await(condition: () -> Boolean) = awaitQueue { condition() }

    private fun bridge(): H5Activity.JsBridge {
        val screen = Robolectric.buildActivity(H5Activity::class.java).setup().get()
        // The bridge is fetched under the name "Android", which the page's script uses, and is
        // then called directly as the page would call it.
        return shadowOf(screen.viewBinding.wvH5).getJavascriptInterface("Android") as H5Activity.JsBridge
    }

    /**
     * Only event packages are kept, each reduced to its event_token parameter, so session packages
     * drop out.
     */
    private fun events(queue: List<ActivityPackage>) =
        queue.filter { it.activityKind == ActivityKind.EVENT }.map { it.parameters["event_token"] }

    @Test
    fun resumeAndPauseOfAnyActivityReachAdjust() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        // Waiting for a session package first makes sure the resume has reached the SDK before its
        // state is read.
        awaitQueue { queue -> queue.any { it.activityKind == ActivityKind.SESSION } }
        val state = { ReflectionHelpers.callInstanceMethod<Any>(activityHandler(), "getInternalState") }
        await { ReflectionHelpers.callInstanceMethod<Boolean>(state(), "isInForeground") }
        // Pausing the only activity should move the SDK's internal state to background.
        controller.pause()
        await { ReflectionHelpers.callInstanceMethod<Boolean>(state(), "isInBackground") }
    }

    @Test
    fun eventTrackerLogsThePropertiesAndTracksTheEvent() {
        bridge().eventTracker("deposit", "{\"amount\":10,\"currency\":\"USD\"}")
        // The JSON number 10 is expected in the log as 10.0, so the logged properties show numbers
        // as doubles.
        assertEquals(listOf("amount : 10.0", "currency : USD"), ShadowLog.getLogsForTag("tag_h5_entry").map { it.msg })
        awaitQueue { events(it) == listOf("DEPOSIT_EVENT_TOKEN") }
    }

    @Test
    fun emptyAndUnregisteredNamesTrackNothing() {
        val bridge = bridge()
        bridge.eventTracker("", "{}")
        // An empty name only logs under tag_h5_interface and queues no event.
        assertEquals(listOf("埋点名称为空"), ShadowLog.getLogsForTag("tag_h5_interface").map { it.msg })
        bridge.eventTracker("unknown", "{}")
        // Null properties still track a registered name.
        bridge.eventTracker("withdraw", null)
        // Adjust queues in call order, so an unknown event would stand before withdraw.
        awaitQueue { events(it).isNotEmpty() }.let { assertEquals(listOf("WITHDRAW_EVENT_TOKEN"), events(it)) }
    }
}
