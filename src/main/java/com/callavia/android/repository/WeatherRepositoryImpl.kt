/*
 * Fetches hourly and daily forecasts for a zip code from a weather endpoint. Each method builds a
 * GET URL on "/weather/forecast", creates a type-specific listener bound to the coroutine's
 * continuation, and enqueues a VolleyGetRequest, suspending until the continuation is resumed.
 */
package com.callavia.android.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.callavia.android.models.DailyWeather
import com.callavia.android.models.HourlyWeather
import com.callavia.android.utilities.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.suspendCoroutine

class WeatherRepositoryImpl @Inject constructor(private val requestQueue: RequestQueue) :
    WeatherRepository {

    private val baseUrl = "https://news-site.example/tncms/webservice/v1"

    override suspend fun getHourlyWeather(zipcode: String): List<HourlyWeather> =
        suspendCoroutine { continuation ->

            val responseListener = HourlyWeatherResponseListener(continuation)
            val uri = Uri.parse("$baseUrl/weather/forecast").buildUpon()
                .appendQueryParameter("type", "hourly")
                .appendQueryParameter("period", "48")
                .appendQueryParameter("zipcode", zipcode)
                .build()

            val request = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(request)
        }

    override suspend fun getDailyWeather(zipcode: String): List<DailyWeather> =
        suspendCoroutine { continuation ->

            val responseListener = DailyWeatherResponseListener(continuation)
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
