package com.welberel.vip222.base.lifecycle

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import com.trello.rxlifecycle2.android.FragmentEvent
import lq.I_2
import mM.HPUb
import w90eQbz.eVnvx

/**
 *在Fragment生命周期的各个节点发射对应的生命周期事件
 */
open class LifecycleFragment : Fragment() {
    // 生命周期发射数据类
    private val lifecycleSubject: HPUb<FragmentEvent> = HPUb.VCm()

    open fun <T> bindToLifecycle(): eVnvx<T> {
        return ZRkF.HPUb.HFeB(lifecycleSubject)
    }

    open fun <T> bindUntilEvent(event: FragmentEvent): eVnvx<T> {
        return w90eQbz.I_2.pJ(lifecycleSubject, event)
    }

    open fun lifecycle(): I_2<FragmentEvent> {
        return lifecycleSubject.ilQ2c()
    }

    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Setup events such as ATTACH, CREATE and START are emitted only after the super call
        // returns.
        lifecycleSubject.Jxh(FragmentEvent.ATTACH)
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.Jxh(FragmentEvent.CREATE)
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // CREATE_VIEW is tied to onViewCreated, so it fires once the view returned by onCreateView
        // is in place.
        lifecycleSubject.Jxh(FragmentEvent.CREATE_VIEW)
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        lifecycleSubject.Jxh(FragmentEvent.START)
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        lifecycleSubject.Jxh(FragmentEvent.RESUME)
    }

    @CallSuper
    override fun onPause() {
        // From PAUSE onward, each event is emitted before the super call, reversing the setup
        // order.
        lifecycleSubject.Jxh(FragmentEvent.PAUSE)
        super.onPause()
    }

    @CallSuper
    override fun onStop() {
        lifecycleSubject.Jxh(FragmentEvent.STOP)
        super.onStop()
    }

    @CallSuper
    override fun onDestroyView() {
        lifecycleSubject.Jxh(FragmentEvent.DESTROY_VIEW)
        super.onDestroyView()
    }

    @CallSuper
    override fun onDestroy() {
        lifecycleSubject.Jxh(FragmentEvent.DESTROY)
        super.onDestroy()
    }

    @CallSuper
    override fun onDetach() {
        // DETACH is the final event; nothing is emitted after it.
        lifecycleSubject.Jxh(FragmentEvent.DETACH)
        super.onDetach()
    }
}
