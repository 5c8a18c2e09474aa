/*
 * Base screen that builds its ViewBinding and ViewModel by reflection from the subclass's two type
 * arguments, then calls initView and initData. onCreate registers the activity with MyApplication
 * and, if enabled, with EventBus; onDestroy reverses both and clears pending handler work. The
 * back key can become a press-twice-to-exit gesture. The onCreate order matters: the binding sets
 * the content view before initView, and the ViewModel exists before initData.
 */
package com.welberel.vip222.base.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import org.greenrobot.eventbus.EventBus
import com.welberel.vip222.base.MyApplication
import com.welberel.vip222.base.lifecycle.LifecycleActivity
import logging.Logger
import permission.PermissionHelper
import reflection.TypeUtils

/**
 * 基類Activity，
 *           ViewBindingとViewModelの初期化を自動的に行う
 */
abstract class BaseActivity<VB : ViewBinding, VM : ViewModel> : LifecycleActivity() {

    open val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    open lateinit var viewBinding: VB
    open lateinit var viewModel: VM

    object BackClickTimer {
        /**
         * Shared by all BaseActivity instances, so the two-second window carries across screens.
         */
        var lastBackClickTime: Long = 0
    }

    open fun isOpenEventBus() = false

    open fun isOpenDoubleBackExit(): Pair<Boolean, String> = Pair(false, "")

    /**
     * Runs on a second back press within the window; returning true consumes the key, while false
     * passes it to the default handling.
     */
    open fun onDoubleBackClick(): Boolean {
        MyApplication.getInstance()!!.exitApp()
        return false
    }

    private fun checkDoubleBackClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        // Example: last recorded press at 7000 ms, new press at 10000 ms, so 10000 is stored and
        // false is returned; a press at 11500 falls within 2000 ms and returns true without
        // updating the stored time.
        return if (currentTime - BackClickTimer.lastBackClickTime > 2000) {
            BackClickTimer.lastBackClickTime = currentTime
            false
        } else true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isOpenDoubleBackExit().first) {
                if (checkDoubleBackClick().not()) {
                    // A first press only shows the configured message and consumes the key.
                    Logger.show(isOpenDoubleBackExit().second)
                    return true
                } else {
                    if (onDoubleBackClick()) return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyApplication.getInstance()!!.addActivity(this)
        if (isOpenEventBus() && EventBus.getDefault().isRegistered(this).not()) {
            EventBus.getDefault().register(this)
        }
        initViewBinding()
        initViewModel()
        initView()
        initData()
    }

    @CallSuper
    override fun onDestroy() {
        if (isOpenEventBus() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Drops every queued callback and message, so none runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        MyApplication.getInstance()!!.removeActivity(this)
        super.onDestroy()
    }

    /**ViewBinding初期化*/
    private fun initViewBinding() {
        @Suppress("UNCHECKED_CAST")
        val clazz = TypeUtils.getGenericClass(this::class.java, 0) as Class<VB>
        val method = clazz.getMethod("inflate", LayoutInflater::class.java)
        @Suppress("UNCHECKED_CAST")
        viewBinding = method.invoke(null, layoutInflater) as VB
        setContentView(viewBinding.root)
    }

    /**ViewModel初期化*/
    private fun initViewModel() {
        // Index 1 is VM; a subclass that does not supply concrete type arguments fails here.
        val clazz = TypeUtils.getGenericClass(this::class.java, 1)
            ?: throw RuntimeException("ViewModel init Failed!")
        // Scoped to this activity, so the same ViewModel survives configuration changes.
        val viewModelProvider = ViewModelProvider(this)
        @Suppress("UNCHECKED_CAST")
        viewModel = viewModelProvider.get(clazz as Class<VM>)
    }

    @CallSuper
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.onPermissionsResult()
    }

    abstract fun initView()

    abstract fun initData()
}
