/*
 * Calls three user endpoints with POST requests and turns each Volley callback into a suspending
 * result with suspendCoroutine. authenticateUserByCode exchanges a code for a token and its
 * expiry; that token is then sent as "authtoken" to getUser and getAccessControlUserEntitlements.
 * In the first two calls the listener parses the body with Gson and resumes with the extracted
 * values, or resumes with the exception if parsing fails. The entitlements call hands back the
 * body as text.
 */
package com.callavia.android.repository

import android.util.Log
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.google.gson.JsonParser
import com.callavia.android.utilities.VolleyPostRequest
import com.callavia.android.utilities.getLong
import com.callavia.android.utilities.getString
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class UserRepositoryImpl @Inject constructor(private val requestQueue: RequestQueue) : UserRepository {

    private val baseUrl = "https://news-site.example/tncms/webservice/v1"

    override suspend fun authenticateUserByCode(code: String): Pair<String, Long> =
        suspendCoroutine { continuation ->

            val responseListener = Response.Listener<String?> { rsp ->
                try {
                    // the response carries the auth token, so only its arrival is logged
                    Log.d("userAuthenticate", "response received (${rsp!!.length} chars)")

                    // Expects a body like {"authtoken":{"value":"abc","expires":123}}; if
                    // "authtoken" is missing, get returns null and the asJsonObject call throws,
                    // and the catch reports that to the caller.
                    val authTokenObject = JsonParser.parseString(rsp).asJsonObject.get("authtoken").asJsonObject
                    val authToken = authTokenObject.getString("value")
                    val expiry = authTokenObject.getLong("expires")

                    continuation.resume(Pair(authToken, expiry))
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            }

            // The code is sent in the body under the name "key".
            val body = mapOf(Pair("key", code))

            val request = VolleyPostRequest("$baseUrl/user/authenticate", body, continuation, responseListener)

            requestQueue.add(request)
        }

    override suspend fun getUser(token: String): Triple<String, String, String> =
        suspendCoroutine { continuation ->

            val responseListener = Response.Listener<String?> { rsp ->

                Log.d("userGet", rsp!!)

                // A body without "id", "email" or "screen_name", or one that is not a JSON object,
                // ends up in the catch below.
                try {
                    val json = JsonParser.parseString(rsp).asJsonObject

                    val userId = json.getString("id")
                    val email = json.getString("email")
                    val screenName = json.getString("screen_name")

                    // The Triple's order is id, email, screen name, so callers must read first,
                    // second and third in that order.
                    continuation.resume(Triple(userId, email, screenName))
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            }

            val body = mapOf(Pair("authtoken", token))

            val request = VolleyPostRequest("$baseUrl/user/get", body, continuation, responseListener)

            requestQueue.add(request)
        }

    override suspend fun getAccessControlUserEntitlements(token: String): String =
        suspendCoroutine { continuation ->

            val responseListener = Response.Listener<String?> { response ->
                Log.d("userAccess", response!!)
                // No parsing and no try here, so the caller receives the body as it arrived and
                // must interpret it.
                continuation.resume(response) // raw JSON is returned unparsed
            }

            val body = mapOf(Pair("authtoken", token))

            val request = VolleyPostRequest("$baseUrl/access/user", body, continuation, responseListener)

            requestQueue.add(request)
        }
}
