/*
 * A day's forecast: its date, high and low temperatures and condition. Each field defaults to
 * empty or zero.
 */
package com.callavia.android.mainactivity.model

data class DailyWeather(val date: String = "", val high: Int = 0, val low: Int = 0, val condition: String = "")
