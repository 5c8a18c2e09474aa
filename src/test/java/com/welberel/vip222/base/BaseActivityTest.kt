/*
 * Checks what BaseActivity adds to every screen. It keeps a list of live screens, with the newest
 * on top, and clears pending handler posts on destroy. A screen can opt into EventBus and into
 * double-back exit. H5Activity keeps the defaults, while OptInScreen opts into both.
 */
package com.welberel.vip222.base

import android.os.Looper
import android.view.KeyEvent
import com.welberel.vip222.H5Activity
import com.welberel.vip222.base.ui.BaseActivity
import com.welberel.vip222.databinding.ActivityH5Binding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    /** A screen that opts into double-back exit and EventBus; it records the exit instead of ending the process. */
    class OptInScreen : BaseActivity<ActivityH5Binding, BaseViewModel>() {
        var exits = 0
        var received: String? = null

        override fun isOpenEventBus() = true
        override fun isOpenDoubleBackExit() = Pair(true, "Press back again to exit")
        override fun onDoubleBackClick(): Boolean {
            exits++
            return true
        }

        @Subscribe
        fun onMessage(message: String) {
            received = message
        }

        override fun initView() {}
        override fun initData() {}
    }

    @Test
    fun screensAreListedWhileTheyLiveAndDropTheirCallbacks() {
        val first = Robolectric.buildActivity(H5Activity::class.java).setup()
        val second = Robolectric.buildActivity(H5Activity::class.java).setup()
        // H5Activity's model is exactly BaseViewModel, not a subclass.
        assertEquals(BaseViewModel::class.java, second.get().viewModel.javaClass)
        assertSame(second.get().viewBinding.root, second.get().viewBinding.wvH5.parent)
        // The newest live screen is on top of the list.
        assertSame(second.get(), MyApplication.getInstance()!!.getTopActivity())
        assertFalse(EventBus.getDefault().isRegistered(second.get()))

        var ran = false
        // The post is due after one second and the clock moves two seconds, so only its removal on
        // destroy keeps it from running.
        second.get().handler.postDelayed({ ran = true }, 1000)
        second.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(ran)
        // Once the second screen is destroyed, the first is on top again, so destroyed screens
        // leave the list.
        assertSame(first.get(), MyApplication.getInstance()!!.getTopActivity())
    }

    @Test
    fun secondBackWithinTwoSecondsExits() {
        // lastBackClickTime is shared by every screen and test, so it is reset to make the first
        // press count as a first press.
        BaseActivity.BackClickTimer.lastBackClickTime = 0
        val screen = Robolectric.buildActivity(OptInScreen::class.java).setup().get()
        val back = { screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        assertTrue(back())
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertEquals(0, screen.exits)
        // Moving the stored time 2.5 s back puts the next press outside the two-second window, so
        // it again only shows the toast. The third press comes right after and exits once.
        BaseActivity.BackClickTimer.lastBackClickTime -= 2500
        assertTrue(back())
        assertEquals(0, screen.exits)
        assertTrue(back())
        assertEquals(1, screen.exits)
    }

    @Test
    fun optedInScreenHearsEventBusUntilDestroyed() {
        val controller = Robolectric.buildActivity(OptInScreen::class.java).setup()
        EventBus.getDefault().post("hello")
        // EventBus's default thread mode delivers on the posting thread, so the message is there
        // as soon as post returns.
        assertEquals("hello", controller.get().received)
        controller.pause().stop().destroy()
        // Destroying the screen unregisters it from EventBus.
        assertFalse(EventBus.getDefault().isRegistered(controller.get()))
    }
}
