/*
 * Registers the device's Firebase messaging token with the notification web service and manages
 * its topic subscriptions. Each call is a single GET that stays suspended until its listener
 * resumes it with the response. Every URI is the same endpoint with an action query parameter that
 * selects the operation, plus a fixed profile parameter. The methods therefore differ only in the
 * action and the arguments they send. Registering, refreshing, listing and changing subscriptions
 * all identify the device by the token string the caller passes in.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class NotificationRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
) : NotificationRepository {
    /**
     * This is a full endpoint rather than a root, so every method appends only query parameters to
     * it.
     */
    private val baseUrl = "https://news-site.example/tncms/webservice/v1/app/notification"

    /**
     * Sends action=register with the token and returns whatever Boolean the listener receives.
     */
    override suspend fun registerFirebaseToken(token: String) : Boolean = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<Boolean> { response -> continuation.resume(response) }

        val uri = Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("action", "register")
            .appendQueryParameter("token", token)
            .appendQueryParameter("profile", "<PROFILE_ID>")
            .build()

        val request = VolleyGetRequest(uri, continuation, responseListener)
        requestQueue.add(request)
    }

    /**
     * Sends action=token_refresh with the old and the new token together in one request, under the
     * same profile as the other calls.
     */
    override suspend fun updateFirebaseToken(
        oldToken: String,
        newToken: String
    ): Boolean = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<Boolean> { response -> continuation.resume(response) }

        val uri = Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("action", "token_refresh")
            .appendQueryParameter("old_token", oldToken)
            .appendQueryParameter("new_token", newToken)
            .appendQueryParameter("profile", "<PROFILE_ID>")
            .build()

        val request = VolleyGetRequest(uri, continuation, responseListener)
        requestQueue.add(request)
    }

    override suspend fun getSubscribedTopics(token: String): List<NotificationTopic>  = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<List<NotificationTopic>> { response -> continuation.resume(response) }

        // The current time in milliseconds is added as timestamp, so two calls with the same token
        // still produce different URLs; the result is a list of NotificationTopic.
        val uri = Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("action", "topics")
            .appendQueryParameter("token", token)
            .appendQueryParameter("timestamp", System.currentTimeMillis().toString())
            .appendQueryParameter("profile", "<PROFILE_ID>")
            .build()

        val request = VolleyGetRequest(uri, continuation, responseListener)
        requestQueue.add(request)
    }

    /**
     * Sends action=subscribe for one topic id supplied by the caller; the Uri builder
     * percent-encodes both the token and the topic.
     */
    override suspend fun subscribe(token: String, topicId: String) : Boolean = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<Boolean> { response -> continuation.resume(response) }

        val uri = Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("action", "subscribe")
            .appendQueryParameter("token", token)
            .appendQueryParameter("topic", topicId)
            .appendQueryParameter("profile", "<PROFILE_ID>")
            .build()

        val request = VolleyGetRequest(uri, continuation, responseListener)
        requestQueue.add(request)
    }

    /**
     * Mirrors subscribe with action=unsubscribe, taking the same parameters and returning the same
     * kind of Boolean result.
     */
    override suspend fun unsubscribe(
        token: String,
        topicId: String
    ): Boolean = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<Boolean> { response -> continuation.resume(response) }

        val uri = Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("action", "unsubscribe")
            .appendQueryParameter("token", token)
            .appendQueryParameter("topic", topicId)
            .appendQueryParameter("profile", "<PROFILE_ID>")
            .build()

        val request = VolleyGetRequest(uri, continuation, responseListener)
        requestQueue.add(request)
    }
}
