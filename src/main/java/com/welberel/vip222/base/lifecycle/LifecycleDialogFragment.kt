/*
 * Mirrors the DialogFragment lifecycle into a BehaviorSubject of FragmentEvent, letting RxJava
 * subscriptions end together with the dialog. Each of the ten callbacks emits one event: ATTACH
 * through RESUME are sent after super runs, and PAUSE through DETACH before super, so a subscriber
 * ending on PAUSE is disposed while the dialog is still resumed. Because it is a BehaviorSubject,
 * a late subscriber receives the latest event first.
 */
package com.welberel.vip222.base.lifecycle

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.fragment.app.DialogFragment
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

open class LifecycleDialogFragment : DialogFragment() {
    private val lifecycleSubject: BehaviorSubject<FragmentEvent> = BehaviorSubject.create()

    open fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        // bindFragment ends the stream at the matching teardown event; for example, binding after
        // CREATE_VIEW ends at DESTROY_VIEW, so view-scoped work stops when the dialog's view goes
        // away.
        return RxLifecycleAndroid.bindFragment(lifecycleSubject)
    }

    open fun <T> bindUntilEvent(event: FragmentEvent): LifecycleTransformer<T> {
        // Ends the stream at the first emission of the given event, whatever the state was when
        // the binding was made.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event)
    }

    open fun lifecycle(): Observable<FragmentEvent> {
        return lifecycleSubject.hide()
    }

    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        lifecycleSubject.onNext(FragmentEvent.ATTACH)
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE)
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW)
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(FragmentEvent.START)
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(FragmentEvent.RESUME)
    }

    @CallSuper
    override fun onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE)
        super.onPause()
    }

    @CallSuper
    override fun onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP)
        super.onStop()
    }

    @CallSuper
    override fun onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW)
        super.onDestroyView()
    }

    @CallSuper
    override fun onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY)
        super.onDestroy()
    }

    @CallSuper
    override fun onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH)
        super.onDetach()
    }
}
