/*
 * Forwards analytics to Firebase Analytics, AppsFlyer, Chartbeat, Segment and Customer.io from one
 * place. start must run before any Segment call, because the Segment client is a lateinit set
 * there; AppController calls start in onCreate. Firebase calls fetch the instance from the
 * application every time, and Google-style events are mapped onto Firebase events. loginUser sends
 * a login to Firebase, AppsFlyer and Customer.io. The Chartbeat and Customer.io calls first check
 * the site configuration.
 */
package com.callavia.android.utilities

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.appsflyer.AppsFlyerLib
import com.callavia.android.db.Prefs
import com.chartbeat.androidsdk.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.segment.analytics.kotlin.android.Analytics
import com.segment.analytics.kotlin.core.Analytics
import io.customer.sdk.CustomerIO
import kotlinx.serialization.json.JsonObject

/** Sends each event to the SDK its name says. */
object AnalyticsCollector {
    /**
     * Reading this before start throws UninitializedPropertyAccessException.
     */
    private lateinit var segment: Analytics

    @JvmStatic
    fun start(app: Application) {
        segment = Analytics("YOUR_SEGMENT_WRITE_KEY", app)
    }

    /**
     * This is a getter, so the instance is looked up on every event rather than held.
     */
    private val firebase get() = FirebaseAnalytics.getInstance(AppController.getInstance())

    @JvmStatic
    fun sendFirebaseEvent(name: String, bundle: Bundle) = firebase.logEvent(name, bundle)

    /** A Google Analytics style event, sent as a Firebase event named by its action. */
    @JvmStatic
    fun sendGoogleEvent(category: String, action: String, label: String) =
        sendFirebaseEvent(action, bundleOf("category" to category, "label" to label))

    @JvmStatic
    @JvmOverloads
    fun sendScreenEvent(screenName: String, from: String? = null) = sendFirebaseEvent(
        FirebaseAnalytics.Event.SCREEN_VIEW,
        bundleOf(FirebaseAnalytics.Param.SCREEN_NAME to screenName, "source" to from)
    )

    @JvmStatic
    fun loginUser(context: Context, method: String) {
        sendFirebaseEvent(FirebaseAnalytics.Event.LOGIN, bundleOf(FirebaseAnalytics.Param.METHOD to method))
        // af_login is AppsFlyer's standard login event name.
        sendAppsFlyerEvent(context, "af_login", mapOf("method" to method))
        customerIdentify(context)
    }

    /** Tells Customer.io who is reading, when the app set it up. */
    @JvmStatic
    fun customerIdentify(context: Context) {
        // Customer.io is enabled either by the site experiment's default or by a configured site
        // id and API key.
        if (Configuration.siteExpModel.launchDefaultCustomerIO() || Configuration.enableCustomerIO()) {
            CustomerIO.instance().identify(Prefs.getUserName())
        }
    }

    @JvmStatic
    fun sendChartBeatUserStatus() {
        if (!Configuration.enableChartBeatAnalytics()) return
        // The first matching case wins, so a subscribed or entitled reader is reported as paid
        // even when also logged in.
        when {
            Prefs.isSubscribed() || Prefs.isEntitled() -> Tracker.setUserPaid()
            Prefs.isLoggedIn() -> Tracker.setUserLoggedIn()
            else -> Tracker.setUserAnonymous()
        }
    }

    @JvmStatic
    fun sendSegmentEvent(name: String, properties: JsonObject) = segment.track(name, properties)

    @JvmStatic
    fun sendSegmentScreenEvent(title: String) = segment.screen(title)

    @JvmStatic
    fun sendAppsFlyerEvent(context: Context, name: String, values: Map<String, Any>) =
        AppsFlyerLib.getInstance().logEvent(context, name, values)
}
