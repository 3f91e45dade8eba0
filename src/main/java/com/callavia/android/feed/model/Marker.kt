/*
 * Every property has a default, so Kotlin also generates a no-argument constructor.
 */
package com.callavia.android.feed.model

data class Marker(val asset_id: String = "", val position: Long = 0)
