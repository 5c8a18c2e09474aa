/*
 * Checks that LifecycleActivity, LifecycleFragment and LifecycleDialogFragment emit every
 * RxLifecycle event in order and end bound streams at the right event. Each binding wraps
 * Observable.never, which completes only when the binding cuts it. Whether its TestObserver has
 * completed therefore shows the event at which the binding ended. drive runs the same fragment
 * steps for the page and for the dialog.
 */
package com.welberel.vip222.base.lifecycle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.Observable
import io.reactivex.observers.TestObserver
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LifecycleTest {
    class Screen : LifecycleActivity()

    class Page : LifecycleFragment() {
        /**
         * A plain View is enough, so no layout is needed.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = View(context)
    }

    class Dialog : LifecycleDialogFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = View(context)
    }

    /**
     * These are all fragment events in declaration order, and form the full sequence expected from
     * attach to detach.
     */
    private val fragmentEvents = FragmentEvent.values().toList()

    @Test
    fun activityEmitsItsEventsAndEndsBoundStreams() {
        val controller = Robolectric.buildActivity(Screen::class.java)
        val screen = controller.get()
        val events = screen.lifecycle().test()
        // This is subscribed before create and is cut at PAUSE.
        val untilPause = Observable.never<Int>().compose(screen.bindUntilEvent(ActivityEvent.PAUSE)).test()
        controller.create().start()
        // Bound after START, bindToLifecycle pairs with STOP, so the pause leaves it running and
        // the stop ends it.
        val fromStart = Observable.never<Int>().compose(screen.bindToLifecycle()).test()
        controller.resume().pause()
        untilPause.assertComplete()
        fromStart.assertNotComplete()
        controller.stop()
        fromStart.assertComplete()
        controller.destroy()
        // Subscribed before create, the stream sees every activity event from CREATE to DESTROY in
        // order.
        events.assertValues(*ActivityEvent.values())
    }

    /** Adds the fragment to a running activity, then takes that activity down. */
    private fun drive(
        add: (AppCompatActivity) -> Unit, lifecycle: Observable<FragmentEvent>,
        untilStop: TestObserver<Int>, bind: () -> TestObserver<Int>
    ) {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        // Subscribed before the fragment is added, so ATTACH is seen as well.
        val events = lifecycle.test()
        add(controller.get())
        // The fragment is already resumed here, so bindToLifecycle pairs with PAUSE.
        val fromResume = bind()
        controller.pause()
        fromResume.assertComplete()
        // untilStop was built by the caller before drive ran, before the fragment was even added,
        // and it ends only at STOP.
        untilStop.assertNotComplete()
        controller.stop()
        untilStop.assertComplete()
        controller.destroy()
        events.assertValueSequence(fragmentEvents)
    }

    @Test
    fun fragmentEmitsItsEventsAndEndsBoundStreams() {
        val page = Page()
        drive(
            { it.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow() },
            page.lifecycle(),
            Observable.never<Int>().compose(page.bindUntilEvent(FragmentEvent.STOP)).test()
        ) { Observable.never<Int>().compose(page.bindToLifecycle<Int>()).test() }
    }

    @Test
    fun dialogFragmentEmitsItsEventsAndEndsBoundStreams() {
        val dialog = Dialog()
        drive(
            { dialog.showNow(it.supportFragmentManager, "dialog") },
            dialog.lifecycle(),
            Observable.never<Int>().compose(dialog.bindUntilEvent(FragmentEvent.STOP)).test()
        ) { Observable.never<Int>().compose(dialog.bindToLifecycle<Int>()).test() }
    }
}
