/*
 * Shorthand reads from a Gson JsonObject. A missing key makes get return null, and the call then
 * throws.
 */
package com.callavia.android.utilities

import com.google.gson.JsonObject

fun JsonObject.getString(key: String): String = get(key).asString

fun JsonObject.getLong(key: String): Long = get(key).asLong
