/*
 * Volley form POST whose failure goes straight to a coroutine continuation, while success goes to
 * the caller's listener as text.
 */
package com.callavia.android.utilities

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/** A form POST of [body]; the listener gets the response text, and a Volley error resumes the continuation with that error. */
class VolleyPostRequest<T>(
    url: String,
    private val body: Map<String, String>,
    continuation: Continuation<T>,
    listener: Response.Listener<String?>
) : StringRequest(Method.POST, url, listener, Response.ErrorListener { continuation.resumeWithException(it) }) {

    // Volley form-encodes this map as the request body.
    override fun getParams(): Map<String, String> = body
}
