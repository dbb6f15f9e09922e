package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * @property trackingChannel Optional parameter (omitted if not needed).
 */
@JsonClass(generateAdapter = true)
data class UserTracking(
    @Json(name = "trackingChannel")
    var trackingChannel: String? = null,
)
