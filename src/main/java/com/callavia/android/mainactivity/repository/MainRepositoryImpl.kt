/*
 * Fetches the app profile, site configuration, section feeds, video markers and live schedules by
 * turning Volley GET requests into suspend functions. Each method builds a Uri and creates a
 * listener that resumes the calling coroutine's continuation with the response. It hands the Uri,
 * the continuation and the listener to a VolleyGetRequest and adds that request to the injected
 * RequestQueue. The coroutine stays suspended until the continuation is resumed, so callers get a
 * plain return value. The methods share only the queue and the base URL, and no call depends on
 * another having run first.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.callavia.android.config.model.LiveSchedule
import com.callavia.android.feed.model.Marker
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MainRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
) : MainRepository {
    /**
     * Root of the web-service endpoints used by getProfile and getRecentMarkers; the config,
     * schedule and feed methods build their URLs without it.
     */
    private val baseUrl = "https://news-site.example/tncms/webservice/v1"

    /**
     * Requests the app profile under a fixed id and returns the response body as a String.
     */
    override suspend fun getProfile(versionSelected: Int): String = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<String> { response -> continuation.resume(response) }

        val builder = Uri.parse("$baseUrl/app/profile").buildUpon()
        builder.appendQueryParameter("id", "<PROFILE_ID>")
        // Zero means no version is requested: versionSelected 0 sends only the id parameter, while
        // 3 adds version=3.
        if (versionSelected != 0) {
            builder.appendQueryParameter("version", versionSelected.toString())
        }
        val uri = builder.build()

        // The same continuation goes to the request as well as to the listener, and nothing is
        // sent until the request is added to the queue.
        val request = VolleyGetRequest(uri, continuation, responseListener)
        requestQueue.add(request)
    }

    override suspend fun getMainConfig(suffix: String): String = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<String> { response -> continuation.resume(response) }

        var url = "https://news-site.example/"

        // An absolute suffix is used as given, otherwise it is relative to the site root
        if (suffix.contains("http"))
            url = ""

        // Any suffix containing "http" anywhere is treated as absolute. "sports" is joined to the
        // site root and ends in sports/index.json, while a suffix holding a full URL is used alone
        // with /index.json appended.
        val builder = Uri.parse(url + "$suffix/index.json").buildUpon()
        val uri = builder.build()

        val request = VolleyGetRequest(uri, continuation, responseListener)
        requestQueue.add(request)
    }

    /**
     * Follows the same root-or-absolute rule as getMainConfig, but the path ends in
     * sections/index.json.
     */
    override suspend fun getSectionsConfig(suffix: String): String = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<String> { response -> continuation.resume(response) }

        var url = "https://news-site.example/"

        // An absolute suffix is used as given, otherwise it is relative to the site root
        if (suffix.contains("http"))
            url = ""

        val builder = Uri.parse(url + "$suffix/sections/index.json").buildUpon()
        val uri = builder.build()

        val request = VolleyGetRequest(uri, continuation, responseListener)
        requestQueue.add(request)
    }

    /**
     * The token goes in the authtoken query parameter, which the Uri builder percent-encodes, and
     * the result is a list of Marker.
     */
    override suspend fun getRecentMarkers(authToken: String): List<Marker> = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<List<Marker>> { response -> continuation.resume(response) }

        val builder = Uri.parse("$baseUrl/video/get_recent_markers").buildUpon()
        builder.appendQueryParameter("authtoken", authToken)
        val uri = builder.build()

        val request = VolleyGetRequest(uri, continuation, responseListener)
        requestQueue.add(request)
    }

    /**
     * The caller supplies the whole URL and nothing is appended to it; the result is a list of
     * LiveSchedule.
     */
    override suspend fun getLiveVideoSchedule(url: String): List<LiveSchedule> = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<List<LiveSchedule>> { response -> continuation.resume(response) }

        val uri = Uri.parse(url).buildUpon().build()

        val request = VolleyGetRequest(uri, continuation, responseListener)
        requestQueue.add(request)
    }

    /**
     * Like getLiveVideoSchedule, this takes the full URL from the caller, but it returns the body
     * as a String.
     */
    override suspend fun getSectionFeed(url: String): String = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<String> { response -> continuation.resume(response) }

        val uri = Uri.parse(url).buildUpon().build()

        val request = VolleyGetRequest(uri, continuation, responseListener)
        requestQueue.add(request)
    }
}
