/*
 * Emits an ActivityEvent into a BehaviorSubject at each Activity lifecycle callback, so RxJava
 * streams can be tied to this screen and disposed automatically. Creation events are emitted after
 * the super call and teardown events before it, so subscribers react while the Activity is still
 * in its earlier state.
 */
package com.welberel.vip222.base.lifecycle

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * 在Activity生命周期的各个节点发射对应的生命周期事件
 */
open class LifecycleActivity : AppCompatActivity() {
    // 生命周期发射数据类
    private val lifecycleSubject: BehaviorSubject<ActivityEvent> = BehaviorSubject.create()

    /**
     * 自定义生命周期绑定
     */
    open fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        // Completes the stream at the event RxLifecycleAndroid pairs with the latest one; for
        // example, binding after RESUME ends at PAUSE.
        return RxLifecycleAndroid.bindActivity(lifecycleSubject)
    }

    open fun <T> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event)
    }

    open fun lifecycle(): Observable<ActivityEvent> {
        // hide() exposes the events read-only, so callers cannot push events into the subject.
        return lifecycleSubject.hide()
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(ActivityEvent.CREATE)
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(ActivityEvent.START)
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(ActivityEvent.RESUME)
    }

    @CallSuper
    override fun onPause() {
        lifecycleSubject.onNext(ActivityEvent.PAUSE)
        super.onPause()
    }

    @CallSuper
    override fun onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP)
        super.onStop()
    }

    @CallSuper
    override fun onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY)
        super.onDestroy()
    }
}
