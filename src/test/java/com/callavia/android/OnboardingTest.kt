/*
 * Robolectric tests of onboarding, push tokens and the weather screen against SiteServer. A new
 * push token is handed to the app by creating AppFirebaseMessagingService and calling onNewToken
 * directly. Topic subscriptions are then checked on the server through NotificationRepositoryImpl.
 * Onboarding is shown through the launch path, so it also checks that the flag it sets keeps later
 * launches going to the main screen.
 */
package com.callavia.android

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.callavia.android.activities.MainActivity
import com.callavia.android.activities.OnboardingActivity
import com.callavia.android.db.Prefs
import com.callavia.android.fragments.ManageWeatherFragment
import com.callavia.android.mainactivity.repository.NotificationRepositoryImpl
import com.callavia.android.services.AppFirebaseMessagingService
import com.callavia.android.stubs.SiteServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingTest : SiteTest() {
    /**
     * A new repository over the app's request queue is made on each use, to ask the site which
     * topics a token holds.
     */
    private val notifications get() = NotificationRepositoryImpl(app.requestQueue)

    /** Firebase hands the app a new push token. */
    private fun newToken(token: String) {
        Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get().onNewToken(token)
        // Waits until the token has been stored, so later steps use the new token.
        waitUntil { Prefs.getPushToken() == token }
    }

    @Test
    fun onboardingSubscribesTopicsThenOpensTheMainScreenOnce() {
        SiteServer.config()["navigation"].asJsonObject["general"].asJsonObject.addProperty("on_boarding", 1)
        val onboarding = start<OnboardingActivity>(shadowOf(launch()).nextStartedActivity)
        val topics = onboarding.findViewById<LinearLayout>(R.id.llTopics)
        // The list holds four children, and only children 1 to 3 are taken as topic switches.
        waitUntil { topics.childCount == 4 }
        newToken("device-1") // handed on after the page opened, as on a first launch
        val sports = (1 until 4).map { topics.getChildAt(it) as SwitchCompat }.single { it.text == "Sports" }
        sports.performClick()
        // The switch subscribes under the token that arrived after the page opened.
        waitUntil { await { notifications.getSubscribedTopics("device-1") }.map { it.id } == listOf("sports") }

        val next = onboarding.findViewById<TextView>(R.id.bNext)
        next.performClick()
        waitUntil { onboarding.findViewById<View>(R.id.rbArticles) != null }
        onboarding.findViewById<View>(R.id.rbArticles).performClick()
        assertEquals("articles", Prefs.getReadingExperience())
        // Picking a reading experience on the second page turns the next button into Done.
        assertEquals("Done", next.text.toString())
        next.performClick()
        assertTrue(onboarding.isFinishing && Prefs.isOnboardingShown())
        assertEquals(MainActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component!!.className)
        // A later launch goes straight to the main screen, so onboarding is shown once.
        assertEquals(MainActivity::class.java.name, shadowOf(launch()).nextStartedActivity.component!!.className)
    }

    @Test
    fun aNewPushTokenTakesOverTheOldOnesTopics() {
        newToken("a")
        assertTrue(await { notifications.subscribe("a", "breaking") })
        newToken("b")
        // When a new token arrives, the old token's topics move to it and the old token keeps
        // none.
        assertEquals(listOf("breaking"), await { notifications.getSubscribedTopics("b") }.map { it.id })
        assertTrue(await { notifications.getSubscribedTopics("a") }.isEmpty())
    }

    @Test
    fun theWeatherScreenShowsTheStoredZipsForecast() {
        Prefs.setZipCode("10001")
        val main = start<MainActivity>()
        main.setFragment(ManageWeatherFragment())
        val forecast = { main.findViewById<TextView>(R.id.tvForecast)?.text.toString() }
        waitUntil { forecast().contains("\n") }
        // The forecast for the stored zip has seven lines, one per day.
        assertEquals(7, forecast().lines().size)
        assertTrue(forecast().lines().first(), forecast().startsWith("2026-12-10: "))

        main.findViewById<TextView>(R.id.etZipCode).text = "99999"
        main.findViewById<View>(R.id.bSave).performClick()
        // An unknown zip shows the no_forecast text, and the zip is still saved.
        waitUntil { forecast() == main.getString(R.string.no_forecast) }
        assertEquals("99999", Prefs.getZipCode())
    }
}
