/*
 * Wires the Adjust SDK into the app and forwards named events to it. init registers an activity
 * lifecycle listener that reports resume and pause, configures production tracking with WARN
 * logging and listeners that write each success or failure to Logger, starts the SDK, then fills
 * eventTokens. trackEvent looks a name up in that shared map and drops names with no entry, so
 * events sent before init finishes are lost. All state lives in the companion object and is shared
 * by every caller.
 */
package com.welberel.vip222

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustEventFailure
import com.adjust.sdk.AdjustEventSuccess
import com.adjust.sdk.LogLevel
import com.welberel.vip222.base.MyApplication

import logging.Logger

abstract class AdjustTracker {
    companion object AdjustHelper {
        /**
         * Maps a caller's event name, such as one sent by the web page bridge, to the token set on
         * the Adjust event; only registerEventTokens fills it.
         */
        val eventTokens = HashMap<String, String?>()

        private fun logSuccess(succeeded: AdjustEventSuccess) {
            Logger.logger.log(
                "tag_event_succeeded",
                "result: $succeeded"
            )
        }

        private fun logFailure(failed: AdjustEventFailure) {
            Logger.logger.log("tag_event_failed", "result: $failed")
        }

        /**
         * Adds eight fixed name-to-token pairs; calling it again writes the same keys, so repeat
         * calls leave the map unchanged.
         */
        fun registerEventTokens() {
            eventTokens["deposit"] = "DEPOSIT_EVENT_TOKEN"
            eventTokens["depositSubmit"] = "DEPOSIT_SUBMIT_EVENT_TOKEN"
            eventTokens["firstDeposit"] = "FIRST_DEPOSIT_EVENT_TOKEN"
            eventTokens["firstDepositArrival"] = "FIRST_DEPOSIT_ARRIVAL_EVENT_TOKEN"
            eventTokens["firstOpen"] = "FIRST_OPEN_EVENT_TOKEN"
            eventTokens["register"] = "REGISTER_EVENT_TOKEN"
            eventTokens["registerSubmit"] = "REGISTER_SUBMIT_EVENT_TOKEN"
            eventTokens["withdraw"] = "WITHDRAW_EVENT_TOKEN"
        }

        fun trackEvent(eventName: String) {
            // Unregistered names end here, so a name like "login" with no entry is never sent.
            if (!eventTokens.containsKey(eventName)) {
                return
            }
            // The event is built from the name, and its token is then set from the map entry.
            val adjustEvent = AdjustEvent(eventName)
            adjustEvent.eventToken = eventTokens[eventName]
            Adjust.trackEvent(adjustEvent)
        }

        /**
         * Expected to run once at application start; a second call registers another lifecycle
         * listener, so each resume and pause would reach Adjust twice.
         */
        fun init(application: MyApplication) {
            // Registered before Adjust.onCreate so activities resumed from now on report session
            // state.
            application.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
            val config = AdjustConfig(
                application,
                "ADJUST_APP_TOKEN",
                AdjustConfig.ENVIRONMENT_PRODUCTION
            )
            config.setLogLevel(LogLevel.WARN)
            config.setOnEventTrackingSucceededListener { eventSuccessResponseData: AdjustEventSuccess ->
                logSuccess(
                    eventSuccessResponseData
                )
            }
            config.setOnEventTrackingFailedListener { eventFailureResponseData: AdjustEventFailure ->
                logFailure(
                    eventFailureResponseData
                )
            }
            Adjust.onCreate(config)
            // Tokens are registered last; until this line runs, trackEvent drops every name.
            registerEventTokens()
        }

        /**
         * Only resume and pause are forwarded to Adjust; the other callbacks do nothing.
         */
        class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                Adjust.onResume()
            }

            override fun onActivityPaused(activity: Activity) {
                Adjust.onPause()
            }

            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }
    }
}
