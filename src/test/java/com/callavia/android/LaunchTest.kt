/*
 * Robolectric tests of the launch screen, AppSetupActivity, against SiteServer. A test launches
 * the splash, takes the screen it starts and sometimes starts that screen in turn. The tests cover
 * the main screen's tabs, onboarding, launch extras and links, network and version dialogs,
 * analytics ids and how Configuration handles missing or bad values.
 */
package com.callavia.android

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.callavia.android.activities.ArticleDetailActivity
import com.callavia.android.activities.ExternalWebViewActivity
import com.callavia.android.activities.MainActivity
import com.callavia.android.activities.OnboardingActivity
import com.callavia.android.db.Prefs
import com.callavia.android.stubs.SiteServer
import com.callavia.android.utilities.Configuration
import com.chartbeat.androidsdk.Tracker
import com.google.android.material.tabs.TabLayout
import io.customer.sdk.CustomerIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest : SiteTest() {

    /**
     * nextStartedActivity removes the intent from the queue, so each launch's next screen can be
     * read once.
     */
    private fun opened(splash: android.app.Activity) = shadowOf(splash).nextStartedActivity

    @Test
    fun launchLoadsTheConfigAndOpensTheMainScreenWithItsTabs() {
        val splash = launch()
        val next = opened(splash)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The splash ad image arrives in the background, so its drawable is waited for.
        waitUntil { splash.binding.ivSplashAd.drawable != null } // the config's splash ad
        // The recently published list comes from the site during launch, and it holds four items.
        assertEquals(4, Configuration.recentlyPublished.size)

        val tabs = start<MainActivity>(next).findViewById<TabLayout>(R.id.tabLayout)
        // The tabs come from the site configuration, and only Search and Profile are present.
        assertEquals(listOf("Search", "Profile"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        assertTrue(!splash.isFinishing)
        // The splash finishes only after the main looper has run for up to 3 seconds of clock
        // time, not as soon as it starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun onboardingOpensOnTheFirstLaunchOnly() {
        // Turns onboarding on in the site configuration for this launch.
        SiteServer.config()["navigation"].asJsonObject["general"].asJsonObject.addProperty("on_boarding", 1)
        assertEquals(OnboardingActivity::class.java.name, opened(launch()).component!!.className)
        // Once onboarding has been shown, launches skip it.
        Prefs.setOnboardingShown(true)
        assertEquals(MainActivity::class.java.name, opened(launch()).component!!.className)
    }

    @Test
    fun whatTheLaunchWasGivenIsHandedOnToTheMainScreen() {
        // The asset id goes from the splash to the main screen, which opens the article.
        val withAsset = opened(launch(Intent().putExtra("asset_id", "news-1")))
        val article = shadowOf(start<MainActivity>(withAsset)).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, article.component!!.className)
        assertEquals("news-1", article.getStringExtra(ArticleDetailActivity.ARTICLE_ID))

        // a notification without an asset still opens the main screen
        assertEquals(MainActivity::class.java.name, opened(launch(Intent().putExtra("from", "notification"))).component!!.className)

        // A url extra reaches the main screen, which opens it in ExternalWebViewActivity.
        val withUrl = opened(launch(Intent().putExtra("url", "https://news-site.example/login.html")))
        assertEquals(ExternalWebViewActivity::class.java.name, shadowOf(start<MainActivity>(withUrl)).nextStartedActivity.component!!.className)

        val link = "https://news-site.example/news/riverside-park.html"
        val withLink = opened(launch(Intent(Intent.ACTION_VIEW, Uri.parse(link))))
        assertEquals(MainActivity::class.java.name, withLink.component!!.className)
        // A VIEW link is not opened by the splash. It is handed to the main screen under
        // link_data.
        assertEquals(link, withLink.getStringExtra("link_data"))
    }

    @Test
    fun aNetworkErrorOffersRetry() {
        SiteServer.stop()
        // The server is down only for the launch. The finally block brings it back even if the
        // launch throws, so the retry can succeed.
        val splash = try {
            launch()
        } finally {
            SiteServer.start()
        }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(visibleTexts(dialog.window!!.decorView).contains(splash.getString(R.string.network_error)))
        // The positive button retries, and the retry now reaches the main screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, opened(splash).component!!.className)
    }

    @Test
    fun anAppOlderThanTheSiteAsksForAnUpgradeAndStays() {
        // A minimum version of 2 is above this app's version, so the splash shows an upgrade
        // dialog.
        SiteServer.profile().addProperty("min_app_version", 2)
        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(visibleTexts(dialog.window!!.decorView).contains("Update required"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // After 5 seconds of clock time there is still no next screen, and the splash stays open.
        assertNull(opened(splash))
        assertTrue(!splash.isFinishing)
    }

    @Test
    fun chartbeatAndCustomerIoGetTheConfiguredIds() {
        val settings = SiteServer.config()["customization"].asJsonObject["analytics_settings"].asJsonObject
        settings.addProperty("chartbeat_analytics_id", "cb-1")
        settings.addProperty("chartbeat_analytics_domain", "news-site.example")
        settings.addProperty("customer_io_site_id", "cio-site")
        settings.addProperty("customer_io_api_key", "cio-key")
        // The reader is logged in with an expiry of Long.MAX_VALUE, so the Chartbeat status reads
        // logged_in and Customer.io identifies the reader by email.
        Prefs.login("token", Long.MAX_VALUE, "reader@news-site.example", false)
        launch()
        assertEquals("cb-1" to "news-site.example", Tracker.accountId to Tracker.domain)
        assertEquals("logged_in", Tracker.userStatus)
        assertEquals("cio-site", CustomerIO.instance().siteId)
        assertEquals("reader@news-site.example", CustomerIO.instance().identifier)
    }

    @Test
    fun aConfigLeavesOutWhatItDoesNotSet() {
        // Loads a configuration directly, without the server, so only the values written here are
        // set.
        Configuration.load("""{"customization":{"colors":{"nav_bar":"#102030","article_text":"red-ish"}},"site_exp":{}}""")
        // "#102030" is read with full alpha added.
        assertEquals(0xFF102030.toInt(), Configuration.getNavBarColor())
        // The unreadable "red-ish" falls back to the app's own colour resource, as does the
        // section colour, which is not given.
        assertEquals(app.getColor(R.color.article_text), Configuration.getArticleTextColor())
        assertEquals(app.getColor(R.color.section_text), Configuration.getSectionTextColor())
        assertNull(Configuration.navigation)
        assertNull(Configuration.siteExpModel.nativeLogin)
        // An empty site_exp leaves nativeLogin null, and the interstitial interval keeps a
        // positive default.
        assertTrue(!Configuration.tabExists("search") && Configuration.getInterstitialAdInterval() > 0)
    }
}
