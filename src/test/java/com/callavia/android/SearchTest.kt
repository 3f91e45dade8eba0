/*
 * Drives the search screen of MainActivity against the local site server. A query is typed into
 * the SearchView, the test waits for the result list to be replaced and laid out, and then it
 * reads the titles from the rows. The first test also opens a result and leaves the screen
 * mid-request; the second covers the type filter and the voice-input result.
 */
package com.callavia.android

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.activities.ArticleDetailActivity
import com.callavia.android.activities.MainActivity
import com.callavia.android.fragments.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchTest : SiteTest() {

    private lateinit var main: MainActivity
    private val results get() = main.findViewById<RecyclerView>(R.id.recyclerView)

    /** The titles listed, or null until each row is laid out. */
    private fun titles(): List<String>? = (0 until results.adapter!!.itemCount).map {
        // A row without a view holder hasn't been laid out yet, so the whole list is reported as
        // null rather than partly read.
        val row = results.findViewHolderForAdapterPosition(it) ?: return null
        row.itemView.findViewById<TextView>(R.id.tvTitle).text.toString()
    }

    private fun search(query: String): List<String> {
        val before = results.adapter
        main.findViewById<SearchView>(R.id.searchView).setQuery(query, true)
        // Waiting for a new adapter object keeps the previous query's rows from being read as this
        // query's answer; an empty result has no rows, so titles() is an empty list at once.
        waitUntil { results.adapter !== before && titles() != null }
        return titles()!!
    }

    private fun open(): SearchFragment {
        loadSite()
        main = start()
        return main.supportFragmentManager.findFragmentById(R.id.flContent) as SearchFragment
    }

    @Test
    fun aQueryListsTheMatchingAssetsAndOpensOne() {
        open()
        // The server lists assets whose lowercased title plus keywords contain every query word,
        // newest update first.
        assertEquals(listOf("City Council Approves New Riverside Park", "Budget Vote Set for Friday", "Inside the Stadium Deal"), search("council"))
        results.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, opened.component!!.className)
        assertEquals("news-2", opened.getStringExtra(ArticleDetailActivity.ARTICLE_ID))
        assertEquals("search", opened.getStringExtra(ArticleDetailActivity.WHERE_FROM))
        assertEquals(1, opened.getIntExtra(ArticleDetailActivity.POSITION, -1))
        // No asset matches both words, so the list is empty.
        assertEquals(emptyList<String>(), search("zebra crossing"))

        // the reader leaves before the answer comes: no crash, and the answer is still taken
        val left = results
        main.findViewById<SearchView>(R.id.searchView).setQuery("tigers", true)
        leave(main)
        waitUntil { left.adapter!!.itemCount == 3 }
    }

    @Test
    fun theTypeFilterAndTheVoiceResultNarrowTheSearch() {
        val fragment = open()
        assertEquals(3, search("tigers").size)
        main.findViewById<View>(R.id.rb_search_videos).performClick()
        // The radio buttons narrow the three tigers results by type, and All brings all three
        // back.
        waitUntil { titles() == listOf("Highlights: Tigers Win Opener") }
        main.findViewById<View>(R.id.rb_search_article).performClick()
        waitUntil { titles() == listOf("Inside the Stadium Deal") }
        main.findViewById<View>(R.id.rb_search_all).performClick()
        waitUntil { titles()?.size == 3 }

        val voice = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("council approves", "counsel approves"))
        // Only the first phrase's words, council and approves, fit the single expected title.
        fragment.onActivityResult(120, Activity.RESULT_OK, voice)
        waitUntil { titles() == listOf("City Council Approves New Riverside Park") }
        // A no-match result with null data must still show the no_match toast.
        fragment.onActivityResult(120, RecognizerIntent.RESULT_NO_MATCH, null)
        assertEquals(main.getString(R.string.no_match), ShadowToast.getTextOfLatestToast())
    }
}
