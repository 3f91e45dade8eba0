/*
 * Volley GET bridged to a coroutine continuation. The body is decoded with the response's charset
 * and then parsed into the requested type. The reified helper builds the Type from the call site,
 * so callers only give the uri, the continuation and the listener.
 */
package com.callavia.android.utilities.network

import android.net.Uri
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.nio.charset.Charset
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/**
 * A GET whose body reaches the listener as [type]: a String as it is, anything else parsed with
 * Gson. A Volley error, a failed parse included, resumes the continuation with that error instead.
 */
class VolleyGetRequest<T>(
    uri: Uri,
    private val type: Type,
    continuation: Continuation<T>,
    private val listener: Response.Listener<T>
) : Request<T>(Method.GET, uri.toString(), Response.ErrorListener { continuation.resumeWithException(it) }) {

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> = try {
        // The charset comes from the Content-Type header, and UTF-8 is used when the header names
        // none.
        val body = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
        @Suppress("UNCHECKED_CAST")
        val value = if (type == String::class.java) body as T else Gson().fromJson<T>(body, type)
        // The cache entry follows the response's own cache headers.
        Response.success(value, HttpHeaderParser.parseCacheHeaders(response))
    } catch (e: Exception) {
        // Any failure here, a JSON syntax error included, becomes a ParseError, which Volley hands
        // to the error listener and so to the continuation.
        Response.error(ParseError(e))
    }

    // Volley calls this on the main thread only after a successful parse.
    override fun deliverResponse(response: T) = listener.onResponse(response)
}

/** Takes the listener's type from the call, e.g. List<Marker>. */
inline fun <reified T> VolleyGetRequest(uri: Uri, continuation: Continuation<T>, listener: Response.Listener<T>) =
    VolleyGetRequest(uri, object : TypeToken<T>() {}.type, continuation, listener)
