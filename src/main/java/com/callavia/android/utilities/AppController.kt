/*
 * The instance is set in onCreate, so getInstance works only after the application has been
 * created; before that the lateinit throws. Activity class names are added when an activity is
 * created and removed when it is destroyed. hasActivityRunning casts the application context to
 * this class.
 */
package com.callavia.android.utilities

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import java.util.UUID

/**
 * The application: its Volley queue, a session id made once per process, the screens now alive
 * (for [hasActivityRunning]) and the analytics SDKs' start.
 */
class AppController : Application() {
    /**
     * Holds one entry per live activity. Two instances of a class give two entries, and the class
     * counts as running until both are destroyed.
     */
    private val runningActivities = mutableListOf<String>()

    /**
     * Built on first use and shared by every caller that takes it, such as the repositories.
     */
    val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(this) }

    override fun onCreate() {
        super.onCreate()
        // Set first, so code called later in onCreate, and everything afterwards, can reach the
        // application.
        instance = this
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                runningActivities.add(activity.javaClass.name)
            }

            override fun onActivityDestroyed(activity: Activity) {
                runningActivities.remove(activity.javaClass.name)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        // Runs after the callbacks are registered; from here on the Segment client exists.
        AnalyticsCollector.start(this)
    }

    fun isActivityRunning(className: String) = className in runningActivities

    companion object {
        private lateinit var instance: AppController
        /**
         * Created once when the companion loads, so it stays the same for the whole process.
         */
        private val sessionId = UUID.randomUUID().toString()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getSessionId() = sessionId
    }
}

/** Whether a screen of that class is alive in this app now. */
fun hasActivityRunning(context: Context, className: String) =
    (context.applicationContext as AppController).isActivityRunning(className)
