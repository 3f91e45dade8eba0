/*
 * Wraps a remote notification web service in suspending calls, one per action: registering and
 * refreshing a push token, listing the topics a token follows, and subscribing or unsubscribing
 * it. Each method builds a GET URL from the same base, selecting the operation with an "action"
 * parameter and always sending the same "profile" value. It pairs the coroutine's continuation
 * with an action-specific response listener and enqueues a VolleyGetRequest on the injected queue.
 * The caller stays suspended until that continuation is resumed.
 */
package com.callavia.android.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.callavia.android.models.Topic
import com.callavia.android.utilities.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.suspendCoroutine

class NotificationRepositoryImpl @Inject constructor(private val requestQueue: RequestQueue) :
    NotificationRepository {

    /**
     * Shared by every method; only the query parameters differ between operations.
     */
    private val baseUrl = "https://news-site.example/tncms/webservice/v1/app/notification"

    override suspend fun registerFirebaseToken(token: String): Boolean =
        suspendCoroutine { continuation ->

            val responseListener = RegisterFirebaseTokenResponseListener(continuation)
            // appendQueryParameter percent-encodes each value, so characters in the token such as
            // ':' are escaped in the query string.
            val uri = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("action", "register")
                .appendQueryParameter("token", token)
                .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
                .build()

            // The continuation goes to both the request and the listener, and a continuation may
            // be resumed only once, so only one of them should resume it for a given request.
            val request = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(request)
        }

    /**
     * Both tokens travel in one "token_refresh" call, so the service can match the old
     * registration to its replacement.
     */
    override suspend fun updateFirebaseToken(oldToken: String, newToken: String): Boolean =
        suspendCoroutine { continuation ->

            val responseListener = UpdateFirebaseTokenResponseListener(continuation)
            val uri = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("action", "token_refresh")
                .appendQueryParameter("old_token", oldToken)
                .appendQueryParameter("new_token", newToken)
                .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
                .build()

            val request = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(request)
        }

    override suspend fun getSubscribedTopics(token: String): List<Topic> =
        suspendCoroutine { continuation ->

            val responseListener = SubscribedTopicsResponseListener(continuation)

            val uri = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("action", "topics")
                .appendQueryParameter("token", token)
                .appendQueryParameter("timestamp", System.currentTimeMillis().toString())
                .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
                .build()

            val request = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(request)
        }

    /**
     * Same request shape as unsubscribe; only the "action" value and the listener differ.
     */
    override suspend fun subscribe(token: String, topicId: String): Boolean =
        suspendCoroutine { continuation ->

            val responseListener = SubscribeResponseListener(continuation)

            val uri = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("action", "subscribe")
                .appendQueryParameter("token", token)
                .appendQueryParameter("topic", topicId)
                .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
                .build()

            val request = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(request)
        }

    override suspend fun unsubscribe(token: String, topicId: String): Boolean =
        suspendCoroutine { continuation ->

            val responseListener = UnsubscribeResponseListener(continuation)

            val uri = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("action", "unsubscribe")
                .appendQueryParameter("token", token)
                .appendQueryParameter("topic", topicId)
                .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
                .build()

            val request = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(request)
        }
}
