/*
 * One hour's forecast: its time, temperature and condition. Each field defaults to empty or zero.
 */
package com.callavia.android.mainactivity.model

data class HourlyWeather(val time: String = "", val temp: Int = 0, val condition: String = "")
