/*
 * Keeps the Application instance reachable statically, records every BaseActivity that registers
 * itself, and initializes AdjustTracker in onCreate. BaseActivity adds itself in onCreate and
 * removes itself in onDestroy, so the list's last element is the most recently created activity
 * still alive.
 */
package com.welberel.vip222.base

import android.app.Application
import com.welberel.vip222.AdjustTracker
import com.welberel.vip222.base.ui.BaseActivity

class MyApplication : Application() {

    companion object {
        private var instance: MyApplication? = null
        fun getInstance(): MyApplication? = instance
    }

    private val activities = ArrayList<BaseActivity<*, *>>()


    fun addActivity(activity: BaseActivity<*, *>) {
        activities.add(activity)
    }

    fun removeActivity(activity: BaseActivity<*, *>) {
        activities.remove(activity)
    }

    fun getTopActivity(): BaseActivity<*, *> {
        // Throws IndexOutOfBoundsException when no activity is registered.
        return activities[activities.size - 1]
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        initSdk()
    }

    fun exitApp() {
        activities.forEach {
            it.finish()
        }
        // Ends the process straight after the finish() requests, without waiting for the
        // activities to be destroyed.
        Runtime.getRuntime().exit(0)
    }

    fun initSdk() {
        AdjustTracker.init(this)
    }
}
