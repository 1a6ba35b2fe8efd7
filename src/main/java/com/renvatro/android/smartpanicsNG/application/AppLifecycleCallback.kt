/*
 * Tracks activity lifecycle events for the app. Start and stop events keep a count of started
 * activities. The shared inForeground flag turns on when that count leaves zero and off when it
 * returns to zero, so isInForeground can be read statically. Each resume records the current
 * activity and, except on the splash screen, triggers the application's alarm send. Saving
 * instance state checks whether the panic assistant package owns the top task.
 */
package com.renvatro.android.smartpanicsNG.application

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity

class AppLifecycleCallback : Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Kept in the companion, so every instance shares it and it outlives any one callback
         * object.
         */
        private var inForeground = false
        @JvmStatic
        fun isInForeground() = inForeground
    }

    /**
     * During a switch the next activity starts before the previous one stops, so the count stays
     * above zero.
     */
    private var startedActivityCount = 0
    var currentActivity: Activity? =null
    private set

    private var panicAssistantOnTop = false

    private var activityDestroyed = true

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityDestroyed = false
        Log.d("AppLifecycleCallback", "onActivityCreated")
    }

    override fun onActivityDestroyed(activity: Activity) {
        activityDestroyed = true
        Log.d("AppLifecycleCallback", "onActivityDestroyed")
    }

    override fun onActivityPaused(activity: Activity) {
        Log.d("AppLifecycleCallback", "onActivityPaused")
    }

    override fun onActivityResumed(activity: Activity) {
        Log.d("AppLifecycleCallback", "onActivityResumed ${activity.javaClass.simpleName}")
        currentActivity = activity
        // The splash screen never triggers onSendAlarm. The call is also skipped if
        // the application is not a RenvaTroApplication.
        if (activity !is SplashActivity) {
            (activity.application as? RenvaTroApplication)?.onSendAlarm()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Log.d("AppLifecycleCallback", "onActivitySaveInstanceState")

        val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        var topActivity = ""

        // Only the first returned task is read. With no tasks, topActivity stays empty and the
        // flag becomes false.
        val taskInfo = am.getRunningTasks(10)
         taskInfo.firstOrNull()?.topActivity?.let { componentNames ->
                topActivity = componentNames.packageName
        }

        Log.d("AppLifecycleCallback", "topActivity: $activity")

        panicAssistantOnTop = topActivity == "com.renvatro.android.PanicAssistant"
    }

    override fun onActivityStarted(activity: Activity) {
        if (startedActivityCount == 0) {
            inForeground = true
        }

        startedActivityCount++

        Log.d("AppLifecycleCallback", "onActivityStarted")
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivityCount--

        if (startedActivityCount == 0) {
            inForeground = false
        }

        Log.d("AppLifecycleCallback", "onActivityStopped")
    }
}
