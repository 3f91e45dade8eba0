/*
 * Holds one live schedule entry, with every field defaulting to an empty string.
 */
package com.callavia.android.config.model

data class LiveSchedule(val title: String = "", val start: String = "", val end: String = "", val url: String = "")
