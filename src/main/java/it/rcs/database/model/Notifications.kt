/*
 * Wrapper for the JSON "notifications" list; null when the key is absent.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Notifications(
    @Json(name = "notifications") var notifications: List<Notification>? = null
)
