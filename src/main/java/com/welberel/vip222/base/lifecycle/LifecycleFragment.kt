/*
 * Emits a FragmentEvent for each Fragment lifecycle callback into a BehaviorSubject, so Rx streams
 * started in the fragment can be tied to its lifecycle. Events from ATTACH to RESUME go out after
 * super returns, and those from PAUSE to DETACH before super is called, so observers see teardown
 * while the fragment is still usable. The events and their order match LifecycleDialogFragment, so
 * code that binds streams works the same way on both.
 */
package com.welberel.vip222.base.lifecycle

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 *在Fragment生命周期的各个节点发射对应的生命周期事件
 */
open class LifecycleFragment : Fragment() {
    // 生命周期发射数据类
    private val lifecycleSubject: BehaviorSubject<FragmentEvent> = BehaviorSubject.create()

    open fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        // Pairs the current event with its opposite; for example, CREATE ends at DESTROY and START
        // at STOP, so a stream bound in onStart stops at onStop.
        return RxLifecycleAndroid.bindFragment(lifecycleSubject)
    }

    open fun <T> bindUntilEvent(event: FragmentEvent): LifecycleTransformer<T> {
        // Completes only when the named event arrives; because the subject replays its latest
        // value, binding while that very event is the latest one completes the stream at once.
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
        // Emitted from onViewCreated, so the view already exists when observers react.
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
