/*
 * Suspending forecast lookups for a zipcode, one returning hourly rows and the other daily rows.
 */
package com.callavia.android.mainactivity.repository

import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather

interface WeatherRepository {
    suspend fun getHourlyWeather(zipcode: String): List<HourlyWeather>
    suspend fun getDailyWeather(zipcode: String): List<DailyWeather>
}
