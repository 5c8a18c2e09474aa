/*
 * Boots the app under Robolectric and checks the wiring done at start-up. The instance getter
 * returns the running application, an AdjustLifecycleCallbacks is registered and eight event
 * tokens are mapped. It then builds the launcher activity and checks that the expected URL was
 * loaded.
 */
package com.welberel.vip222

import android.app.Activity
import android.app.Application
import android.view.View
import com.welberel.vip222.base.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

/**
 * Starts the app as Android does: the manifest's application, then its launcher activity, with the URL
 * of -Durl as the h5_url extra. Prints what the screen holds and the app's log lines.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, MyApplication.getInstance())
        // Application keeps its lifecycle callbacks in a private field, which is read here through
        // reflection.
        val callbacks = ReflectionHelpers.getField<List<Application.ActivityLifecycleCallbacks>>(app, "mActivityLifecycleCallbacks")
        assertTrue(callbacks.any { it is AdjustTracker.AdjustHelper.AdjustLifecycleCallbacks })
        assertEquals(8, AdjustTracker.eventTokens.size)

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // When -Durl reaches the test JVM as a system property, it becomes the extra. Otherwise no
        // extra is set and the default URL below must load.
        System.getProperty("url")?.let { launch.putExtra("h5_url", it) }
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch)
            .setup().get() as H5Activity
        val webView = shadowOf(screen.viewBinding.wvH5)
        val url = System.getProperty("url") ?: "https://www.app.example/m/index.html?affiliateCode=AFFILIATE_CODE&fbPixelId=FB_PIXEL_ID"
        assertEquals(url, webView.lastLoadedUrl)
        println("screen: ${screen.javaClass.name}")
        println("url loaded: ${webView.lastLoadedUrl}")
        println("user agent: ${screen.viewBinding.wvH5.settings.userAgentString}")
        fun shown(view: View) = if (view.visibility == View.VISIBLE) "shown" else "hidden"
        println("web view: ${shown(screen.viewBinding.wvH5)}, seek bar: ${shown(screen.viewBinding.sbSeek)}, " +
            "loading image: ${shown(screen.viewBinding.ivLoading)}")
        // Log lines of every tag are printed, start-up included.
        ShadowLog.getLogs().forEach { println("log ${it.tag}: ${it.msg}") }
    }
}
