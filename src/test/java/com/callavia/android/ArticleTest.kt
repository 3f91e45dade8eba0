/*
 * Robolectric tests of the article screen, each reading an article served by SiteServer after the
 * site configuration is loaded. The open helper starts ArticleDetailActivity and waits for a
 * title, and the extension helpers read the RecyclerView's row types, texts and visibility. The
 * tests cover row order and ad placement, the action bar's buttons, the paywall, child media and
 * an unknown id. Several rely on waitUntil and an idle main looper so that answers arriving in the
 * background are shown first.
 */
package com.callavia.android

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.callavia.android.activities.AppSetupActivity
import com.callavia.android.activities.ArticleDetailActivity
import com.callavia.android.activities.LoginActivity
import com.callavia.android.activities.MainActivity
import com.callavia.android.components.ArticleSliderComponent
import com.callavia.android.components.ArticleSliderElement
import com.callavia.android.db.Prefs
import com.callavia.android.fragments.ImageCollectionDialog
import com.callavia.android.models.SearchItem
import com.callavia.android.stubs.SiteServer
import com.callavia.android.utilities.DbUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArticleTest : SiteTest() {

    /**
     * Runs before each test so every article opens with the site's configuration in place. Tests
     * that change the configuration call loadSite again.
     */
    @Before
    fun site() = loadSite()

    private fun open(id: String, next: ArrayList<SearchItem>? = null): ArticleDetailActivity {
        val article = start<ArticleDetailActivity>(ArticleDetailActivity.createOpenArticleIntent(app, id, "test", 0, next))
        // An empty title means nothing has loaded yet, so the wait marks the point where the
        // article is shown. This is why the unknown-id test cannot use this helper.
        waitUntil { article.findViewById<TextView>(R.id.title).text.isNotEmpty() }
        return article
    }

    private val ArticleDetailActivity.rows get() = findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * Lists the view type of every adapter position in order, so a test can compare the whole row
     * layout at once.
     */
    private fun ArticleDetailActivity.rowTypes() = rows.adapter!!.let { a -> (0 until a.itemCount).map { a.getItemViewType(it) } }
    private fun ArticleDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun ArticleDetailActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun anArticleShowsItsHeaderBodyAdsFooterAndTheBlocksThatFollow() {
        // One next item gives the Continue Reading block exactly one row.
        val next = SearchItem().apply { id = "news-2"; title = "Budget Vote Set for Friday" }
        val article = open("news-1", arrayListOf(next))
        // Block rows come after the body rows, so waiting for a type-1 row waits for the blocks.
        waitUntil { 1 in article.rowTypes() }
        assertEquals("City Council Approves New Riverside Park", article.text(R.id.title))
        assertEquals("Dec 10, 2026", article.text(R.id.dateText))
        assertEquals("By Dana Reyes", article.text(R.id.tvByline))
        assertEquals("News Site", article.text(R.id.tvSection))
        // para para Ad list image article Ad para poll link html Ad related footer, then the blocks:
        // continue reading (the next items), related content and recently published
        assertEquals(listOf(5, 5, 9, 7, 4, 6, 9, 5, 6, 6, 6, 9, 8, 6) + List(1 + 3 + 4) { 1 }, article.rowTypes())
        // Row 3 is the list row, a bare TextView whose items are numbered.
        val list = (article.rows.findViewHolderForAdapterPosition(3)!!.itemView as TextView).text.toString()
        assertTrue(list, list.startsWith("1. A riverside walking path\n2. A playground"))
        val header = { row: Int -> article.rows.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(R.id.tvListHeader) }
        // The headers fall on the first row of each block: 14, then 14 + 1 = 15, then 15 + 3 = 18.
        assertEquals(listOf("Continue Reading", "Related Content", "Recently Published"), listOf(14, 15, 18).map { header(it).text.toString() })
        // The second related row hides its header, so only a block's first row shows one.
        assertEquals(View.GONE, header(16).visibility)

        article.rows.findViewHolderForAdapterPosition(14)!!.itemView.performClick()
        val opened = shadowOf(article).nextStartedActivity
        assertEquals("news-2", opened.getStringExtra(ArticleDetailActivity.ARTICLE_ID))
        assertEquals("related_content", opened.getStringExtra(ArticleDetailActivity.WHERE_FROM))
        // The only next item was the one opened, so nothing remains to hand on.
        assertTrue(opened.getParcelableArrayListExtra<SearchItem>(ArticleDetailActivity.NEXT_ITEMS)!!.isEmpty())
    }

    @Test
    fun bookmarkShareTextSizeAndHomeButtonWork() {
        val article = open("news-1")
        val bar = article.supportActionBar!!.customView
        bar.findViewById<View>(R.id.ivBookmark).performClick()
        assertTrue(DbUtil.isBookmarked("news-1"))
        // The bookmark is stored through DbUtil, and the same tap switches the icon to the filled
        // drawable.
        assertEquals(R.drawable.bookmark_fill, shadowOf(bar.findViewById<ImageView>(R.id.ivBookmark).drawable).createdFromResId)

        bar.findViewById<View>(R.id.ivShare).performClick()
        // The share opens a chooser, and the send intent it wraps carries the text.
        val shared = shadowOf(article).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("City Council Approves New Riverside Park\nhttps://news-site.example/news/riverside-park.html",
            shared.getStringExtra(Intent.EXTRA_TEXT))

        val title = article.findViewById<TextView>(R.id.title)
        val size = title.textSize
        bar.findViewById<View>(R.id.tvTextSize).performClick()
        // One tap makes the text 15% larger. The half-pixel tolerance allows for rounding.
        assertEquals(size * 1.15f, title.textSize, 0.5f)

        val other = open("news-2")
        bar.findViewById<View>(R.id.ivHome).performClick()
        // The home button on the first article's bar finishes the article opened after it as well.
        assertTrue(article.isFinishing && other.isFinishing)
    }

    @Test
    fun rowsBoundAgainForTheTextSizeShowOnlyTheirOwnViews() {
        val article = open("news-2") // its second paragraph has no content
        // Counts the slider element fragments, so that binding again cannot add a second player
        // unnoticed.
        val players = { article.supportFragmentManager.fragments.count { it is ArticleSliderElement } }
        waitUntil { players() == 1 }
        val para = article.rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.text_label)
        val size = para.textSize
        // binding every row again moves its six boxed rows' holders (the recycler keeps five) between rows
        article.supportActionBar!!.customView.findViewById<View>(R.id.tvTextSize).performClick()
        waitUntil { para.textSize > size }
        // Idling lets the layout passes that follow the rebinding finish before the rows are read.
        shadowOf(Looper.getMainLooper()).idle()
        // Only the boxed rows contain linear_parent, so this keeps just those rows.
        val boxes = (0 until article.rows.childCount).map { article.rows.getChildAt(it) }.filter { it.findViewById<View>(R.id.linear_parent) != null }
        val box = { label: String -> boxes.single { it.findViewById<TextView>(R.id.text_label).text.startsWith(label) } }
        // After a holder moves between rows, the table box must not show a web view left over from
        // another row.
        assertEquals(View.GONE, box("Table: ").findViewById<WebView>(R.id.webView).visibility)
        // performClick returns false when no click listener runs, so the HTML box keeps no
        // listener from its previous row.
        assertFalse(box("HTML: ").performClick())
        assertEquals(1, players())
    }

    @Test
    fun thePaywallMetersPremiumArticlesAndLetsSubscribersRead() {
        val metered = open("premium-1")
        // The first premium article is metered: the panel can be closed, and no shade hides the
        // body.
        assertTrue(metered.shown(R.id.clRestricted) && metered.shown(R.id.ivClose) && !metered.shown(R.id.vShade))
        assertEquals("You have 1 free articles left.", metered.text(R.id.tvRestrictedDescription))
        metered.findViewById<View>(R.id.ivClose).performClick()
        assertFalse(metered.shown(R.id.clRestricted))

        // With two other articles already metered, premium-1 is refused and the shade and
        // subscribe button show.
        Prefs.setMeteredArticles(setOf("a", "b"))
        val refused = open("premium-1")
        assertTrue(refused.shown(R.id.clRestricted) && refused.shown(R.id.vShade) && refused.shown(R.id.bSubscribe))
        assertEquals("Subscribers only", refused.text(R.id.tvRestrictedTitle))
        // the body can be neither read nor dragged under the shade
        assertEquals(255, (refused.findViewById<View>(R.id.vShade).background as ColorDrawable).alpha)
        val body = refused.findViewById<View>(R.id.nested_scroll)
        val drag = { action: Int, y: Float -> refused.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 160f, y, 0)) }
        drag(MotionEvent.ACTION_DOWN, 200f)
        (180 downTo 0 step 20).forEach { drag(MotionEvent.ACTION_MOVE, it.toFloat()) }
        drag(MotionEvent.ACTION_UP, 0f)
        assertEquals(0, body.scrollY)

        val video = open("video-1")
        val media = { video.findViewById<VideoView>(R.id.vvMedia) }
        waitUntil { media()?.isShown == true }
        // A refused video stays under the shade and does not play.
        assertTrue(video.shown(R.id.vShade) && !media().isPlaying)

        // a refused image collection re-checked on start lists its children once
        val gallery = open("gallery-1")
        val images = gallery.findViewById<RecyclerView>(R.id.rvImageCollection)
        waitUntil { images.adapter?.itemCount == 3 }
        val listed = images.adapter
        // Calls onStart directly, without a full lifecycle change, to run the article's re-check.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(gallery)
        // The re-check swaps in a new adapter, and it still holds three items, not six.
        waitUntil { images.adapter !== listed }
        assertEquals(3, images.adapter!!.itemCount)

        // Log in, the emailed link signs in an entitled reader, and the article's onStart re-checks
        refused.findViewById<View>(R.id.tvLogin).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(refused).nextStartedActivity.component!!.className)
        // A main screen is started before the link arrives, as the link test needs.
        start<MainActivity>()
        val link = start<AppSetupActivity>(Intent(Intent.ACTION_VIEW, Uri.parse("https://news-site.example/user/login?token=reader-code-1")))
        // The link screen finishes once it has dealt with the sign-in code.
        waitUntil { link.isFinishing }
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(refused)
        assertFalse(refused.findViewById<View>(R.id.vShade).isShown || refused.shown(R.id.clRestricted))

        Prefs.logout()
        Prefs.setSubscription("digital_monthly")
        // After logout, a stored subscription alone is enough to read premium-1.
        assertFalse(open("premium-1").shown(R.id.clRestricted))
    }

    @Test
    fun childrenShowInlineInTheSliderOrAsAnOrderedCollection() {
        val single = open("single-1")
        // A single child is placed inline in fl_container, and the slider frame stays hidden.
        assertTrue(single.shown(R.id.fl_container) && !single.shown(R.id.fcSlider))
        assertTrue(single.supportFragmentManager.findFragmentById(R.id.fl_container) is ArticleSliderElement)

        val slider = open("slider-1")
        assertTrue(slider.shown(R.id.fcSlider) && slider.supportFragmentManager.findFragmentById(R.id.fcSlider) is ArticleSliderComponent)

        val gallery = open("gallery-1")
        val images = gallery.findViewById<RecyclerView>(R.id.rvImageCollection)
        waitUntil { images.adapter?.itemCount == 3 }
        val titles = (0 until 3).map { images.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvTitle).text.toString() }
        assertEquals(listOf("Crowd on Main Street", "Trophy Parade", "Fireworks"), titles)
        // The grid button switches the collection to a GridLayoutManager. A tap on an image then
        // opens ImageCollectionDialog under its tag.
        gallery.findViewById<View>(R.id.ivGrid).performClick()
        assertTrue(images.layoutManager is GridLayoutManager)
        waitUntil { images.findViewHolderForAdapterPosition(1) != null }
        images.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { gallery.supportFragmentManager.findFragmentByTag("ImageCollectionDialog") is ImageCollectionDialog }
    }

    @Test
    fun adsFollowTheParagraphIntervalWhenTheSiteAsksForIt() {
        // The configuration change reaches the app only through the loadSite call that follows.
        SiteServer.config()["ads"].asJsonObject.addProperty("article_paragraph_ads", true)
        loadSite()
        val article = open("news-1")
        // an ad after each group of 3 rows; the 9 rows fill 3 groups, so the last ad ends the body
        assertEquals(listOf(5, 5, 7, 9, 4, 6, 5, 9, 6, 6, 6, 9, 8, 6), article.rowTypes().take(14))
    }

    @Test
    fun anUnknownAssetLeavesAnEmptyScreen() {
        val article = start<ArticleDetailActivity>(ArticleDetailActivity.createOpenArticleIntent(app, "no-such-id", "test"))
        // The title never fills for an unknown id, so the wait is for the request itself. The
        // sleep and idle then let its answer be handled.
        waitUntil { SiteServer.requestedPaths().any { it.contains("no-such-id") } }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", article.text(R.id.title))
        article.supportActionBar!!.customView.findViewById<View>(R.id.ivShare).performClick()
        // With no article loaded, the share button starts nothing, and the screen stays open.
        assertNull(shadowOf(article).nextStartedActivity)
        assertFalse(article.isFinishing)
    }
}
