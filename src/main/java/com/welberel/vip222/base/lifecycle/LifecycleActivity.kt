package com.welberel.vip222.base.lifecycle

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import lq.I_2
import mM.HPUb
import w90eQbz.eVnvx

/**
 * 在Activity生命周期的各个节点发射对应的生命周期事件
 */
open class LifecycleActivity : AppCompatActivity() {
    // 生命周期发射数据类
    private val lifecycleSubject: HPUb<ActivityEvent> = HPUb.VCm()

    /**
     * 自定义生命周期绑定
     */
    open fun <T> bindToLifecycle(): eVnvx<T> {
        return ZRkF.HPUb.JWSV(lifecycleSubject)
    }

    open fun <T> bindUntilEvent(event: ActivityEvent): eVnvx<T> {
        return w90eQbz.I_2.pJ(lifecycleSubject, event)
    }

    open fun lifecycle(): I_2<ActivityEvent> {
        return lifecycleSubject.ilQ2c()
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Creation-side events are emitted after the super call returns.
        lifecycleSubject.Jxh(ActivityEvent.CREATE)
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        lifecycleSubject.Jxh(ActivityEvent.START)
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        lifecycleSubject.Jxh(ActivityEvent.RESUME)
    }

    @CallSuper
    override fun onPause() {
        // Teardown-side events are emitted before the super call, the mirror of the creation side.
        // Keep this order in any new override so observers see them in this order.
        lifecycleSubject.Jxh(ActivityEvent.PAUSE)
        super.onPause()
    }

    @CallSuper
    override fun onStop() {
        lifecycleSubject.Jxh(ActivityEvent.STOP)
        super.onStop()
    }

    @CallSuper
    override fun onDestroy() {
        lifecycleSubject.Jxh(ActivityEvent.DESTROY)
        super.onDestroy()
    }
}
