package com.welberel.vip222.base.lifecycle

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.fragment.app.DialogFragment
import com.trello.rxlifecycle2.android.FragmentEvent
import lq.I_2
import mM.HPUb
import w90eQbz.eVnvx

/**
 * Emits FragmentEvent values across the full fragment lifecycle, ATTACH first and DETACH last.
 */
open class LifecycleDialogFragment : DialogFragment() {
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
        // ATTACH follows super.onAttach, so the context is already attached when it is emitted.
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
        // CREATE_VIEW comes from onViewCreated, not onCreateView, so the view already exists when
        // it is emitted.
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
        // DESTROY_VIEW goes out before super.onDestroyView, ahead of DESTROY and DETACH.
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
        // Last event emitted by this fragment.
        lifecycleSubject.Jxh(FragmentEvent.DETACH)
        super.onDetach()
    }
}
