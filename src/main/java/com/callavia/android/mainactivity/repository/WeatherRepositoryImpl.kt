/*
 * Fetches weather forecasts for a zip code from the forecast endpoint, making one suspended GET
 * per call through the shared RequestQueue. Both methods use the same path and differ in the type
 * and period parameters, and the daily request also names a vendor. In each method the listener
 * resumes the coroutine with the list it receives.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class WeatherRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
) : WeatherRepository {
    private val baseUrl = "https://news-site.example/tncms/webservice/v1"

    /**
     * Sends type=hourly with period 48. The zip code is encoded but not checked, so an empty
     * string is still sent as is.
     */
    override suspend fun getHourlyWeather(zipcode: String): List<HourlyWeather>  = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<List<HourlyWeather>> { response -> continuation.resume(response) }

        val uri = Uri.parse("$baseUrl/weather/forecast").buildUpon()
            .appendQueryParameter("type", "hourly")
            .appendQueryParameter("period", "48")
            .appendQueryParameter("zipcode", zipcode)
            .build()

        val request = VolleyGetRequest(uri, continuation, responseListener)
        requestQueue.add(request)
    }

    /**
     * Sends type=daily with period 7 and vendor noaa and returns a list of DailyWeather.
     */
    override suspend fun getDailyWeather(zipcode: String): List<DailyWeather> = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<List<DailyWeather>> { response -> continuation.resume(response) }

        val uri = Uri.parse("$baseUrl/weather/forecast").buildUpon()
            .appendQueryParameter("vendor", "noaa")
            .appendQueryParameter("type", "daily")
            .appendQueryParameter("period", "7")
            .appendQueryParameter("zipcode", zipcode)
            .build()

        val request = VolleyGetRequest(uri, continuation, responseListener)
        requestQueue.add(request)
    }
}
