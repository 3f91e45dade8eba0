/*
 * Robolectric tests of the profile tab in MainActivity against SiteServer. The profile helper
 * loads the site, starts the main screen, selects tab 1 and waits for ProfileFragment. The small
 * helpers then read and tap views on that screen. Sign-in goes through the site with a code, and
 * the result is stored in Prefs. The tests cover the signed-out and signed-in rows, logout, a
 * refused token, answers that arrive after leaving, the rows' pages and rows the site hides.
 */
package com.callavia.android

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.callavia.android.activities.ArticleDetailActivity
import com.callavia.android.activities.ExternalWebViewActivity
import com.callavia.android.activities.LoginActivity
import com.callavia.android.activities.MainActivity
import com.callavia.android.activities.ManageAccountActivity
import com.callavia.android.activities.SubscribeActivity
import com.callavia.android.activities.TextSettingActivity
import com.callavia.android.db.Prefs
import com.callavia.android.fragments.FavoritesFragment
import com.callavia.android.fragments.ManageWeatherFragment
import com.callavia.android.fragments.ProfileFragment
import com.callavia.android.models.SearchItem
import com.callavia.android.repository.UserRepositoryImpl
import com.callavia.android.stubs.SiteServer
import com.callavia.android.utilities.DbUtil
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileTest : SiteTest() {
    /**
     * Set by profile(), and read by the helpers below.
     */
    private lateinit var main: MainActivity

    private fun profile(): MainActivity {
        loadSite()
        main = start()
        // Tab 1 is the profile tab. Selecting it swaps ProfileFragment into flContent, which the
        // wait below checks.
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.flContent) is ProfileFragment }
        return main
    }

    private fun shown(id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE
    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
    private fun tap(id: Int) = main.findViewById<View>(id).performClick()
    private fun opened() = shadowOf(main).nextStartedActivity

    private fun signIn(): String {
        // Trades the code for a token and expiry from the site, so later calls use a session the
        // site knows.
        val (token, expires) = await { UserRepositoryImpl(app.requestQueue).authenticateUserByCode("reader-code-1") }
        Prefs.login(token, expires, "reader@news-site.example", true)
        return token
    }

    @Test
    fun signedOutTheProfileOffersLogInAndSubscribe() {
        profile()
        assertEquals("Log in", text(R.id.tvLogin))
        assertFalse(shown(R.id.llLogout) || shown(R.id.tvUserName))
        tap(R.id.llLogin)
        val login = start<LoginActivity>(opened())
        // The login screen's WebView is the first child of its content view.
        val page = login.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("https://news-site.example/login.html", shadowOf(page).lastLoadedUrl)

        assertTrue(shown(R.id.llSubscribe))
        tap(R.id.llSubscribe)
        val subscribe = start<SubscribeActivity>(opened())
        // No store is available under Robolectric, so the screen reports billing as unavailable,
        // and nothing is subscribed yet.
        waitUntil { subscribe.findViewById<TextView>(R.id.tvStatus).text == subscribe.getString(R.string.billing_unavailable) }
        assertFalse(Prefs.isSubscribed())
        // only this test's own call hands the store's answer in: a bought subscription
        val purchase = Purchase("""{"productIds":["digital_monthly"],"purchaseState":0,"purchaseToken":"t","acknowledged":true}""", "")
        subscribe.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), listOf(purchase))
        // The product id in the purchase becomes the stored subscription.
        assertEquals("digital_monthly", Prefs.getSubscription())
    }

    @Test
    fun signedInTheProfileShowsTheReaderAndLogsOut() {
        val token = signIn()
        profile()
        waitUntil { shown(R.id.tvUserName) }
        assertEquals("Logged in as reader@news-site.example", text(R.id.tvUserName))
        tap(R.id.llLogin)
        assertEquals(ManageAccountActivity::class.java.name, opened().component!!.className)
        tap(R.id.llNewsletter)
        // The newsletter page gets the reader's email in the url fragment.
        assertEquals("http://newspaper.example/newsletters/#email=reader@news-site.example", opened().getStringExtra("url"))

        tap(R.id.llLogout)
        waitUntil { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !shown(R.id.llLogout) }
        assertEquals("Log in", text(R.id.tvLogin))
        assertFalse(Prefs.isLoggedIn())
        // After logout the site refuses the old token, so fetching the user fails.
        assertTrue(runCatching { await { UserRepositoryImpl(app.requestQueue).getUser(token) } }.isFailure)
    }

    /** Leaves the screen as the reader's back press does, with the site's answer still on its way. */
    private fun leaveBeforeTheAnswerTo(path: String) {
        leave(main)
        waitUntil { SiteServer.requestedPaths().any { it.contains(path) } }
        // Waits one second of wall time after the request is seen, so the answer arrives after the
        // screen is gone.
        val answered = System.currentTimeMillis() + 1000
        waitUntil { System.currentTimeMillis() > answered }
    }

    @Test
    fun answersThatComeAfterTheProfileWasLeftAreDropped() {
        signIn()
        profile()
        // A late answer to the user fetch must not break opening the profile again.
        leaveBeforeTheAnswerTo("/user/get")

        profile()
        waitUntil { shown(R.id.llLogout) }
        // After the reset, the site refuses the logout.
        SiteServer.reset() // the site forgot the session, so the logout fails
        tap(R.id.llLogout)
        waitUntil { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        leaveBeforeTheAnswerTo("/user/logout")
        // The failed logout's answer came after leaving, so it was dropped and the reader is still
        // logged in.
        assertTrue(Prefs.isLoggedIn())
    }

    @Test
    fun aTokenTheServerRefusesShowsTheSignedOutRows() {
        // A token the site does not know, with an expiry that never passes, so only the site's
        // refusal can sign the reader out.
        Prefs.login("not-a-session", Long.MAX_VALUE, "reader@news-site.example", false)
        profile()
        // the layout starts with "Log in" and a logout row, so the wait is for the refusal itself
        waitUntil { SiteServer.requestedPaths().any { it.contains("/user/get") } && !shown(R.id.llLogout) }
        assertEquals("Log in", text(R.id.tvLogin))
        assertFalse(shown(R.id.llLogout) || shown(R.id.tvUserName))
    }

    @Test
    fun theRowsOpenTheirPagesAndScreens() {
        // One bookmark gives the favorites list one row to tap.
        DbUtil.toggleBookmark(SearchItem().apply { id = "news-2"; title = "Budget Vote Set for Friday"; url = "https://news-site.example/news/budget-vote.html" })
        profile()
        // Each information row opens ExternalWebViewActivity with its own page.
        for ((row, url) in listOf(R.id.llContact to "about", R.id.llInfo to "terms", R.id.llPolicy to "privacy")) {
            tap(row)
            val page = opened()
            assertEquals(ExternalWebViewActivity::class.java.name, page.component!!.className)
            assertEquals("https://news-site.example/$url.html", page.getStringExtra("url"))
        }
        tap(R.id.llTextSettings)
        val settings = start<TextSettingActivity>(opened())
        val sample = settings.findViewById<TextView>(R.id.tvSample)
        val size = sample.textSize
        settings.findViewById<View>(R.id.bTextSize).performClick()
        // The text settings button makes the sample 15% larger, within half a pixel.
        assertEquals(size * 1.15f, sample.textSize, 0.5f)

        tap(R.id.llWeather)
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.flContent) is ManageWeatherFragment }
        // Back from the weather screen returns to the profile.
        main.onBackPressed()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.flContent) is ProfileFragment }
        tap(R.id.llFavorites)
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.flContent) is FavoritesFragment }
        // The favorites fragment's root view is the RecyclerView itself.
        val favorites = main.supportFragmentManager.findFragmentById(R.id.flContent)!!.requireView() as RecyclerView
        waitUntil { favorites.findViewHolderForAdapterPosition(0) != null }
        favorites.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("news-2", opened().getStringExtra(ArticleDetailActivity.ARTICLE_ID))
    }

    @Test
    fun theSiteCanHideLoginReadingExperienceAndNewsletter() {
        val config = SiteServer.config()
        config["site_exp"].asJsonObject.addProperty("native_login", false)
        config["customization"].asJsonObject.addProperty("native_newsletter", false)
        val tabs = config["navigation"].asJsonObject["tabs"].asJsonArray
        // Rebuilds the tabs without the one whose id is "eedition", together with the two flags
        // above.
        config["navigation"].asJsonObject.add("tabs", JsonArray().apply { tabs.filter { it.asJsonObject["id"].asString != "eedition" }.forEach(::add) })
        profile()
        waitUntil { text(R.id.tvLogin) == "Log in" }
        for (id in listOf(R.id.tvAccount, R.id.llLogin, R.id.llSubscribe, R.id.llReadingExperience, R.id.llNewsletter)) {
            assertFalse(main.resources.getResourceEntryName(id), shown(id))
        }
        // Favorites and weather stay visible whatever these settings are.
        assertTrue(shown(R.id.llFavorites) && shown(R.id.llWeather))
    }
}
