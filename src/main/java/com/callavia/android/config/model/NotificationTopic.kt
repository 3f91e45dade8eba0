/*
 * Holds one notification topic: an id and a title, both empty by default.
 */
package com.callavia.android.config.model

data class NotificationTopic(val id: String = "", val title: String = "")
