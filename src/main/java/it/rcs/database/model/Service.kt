package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One entry of the configuration the server hands out: a named URL (or value).
 */
@JsonClass(generateAdapter = true)
data class Service(
    @Json(name = "name") var name: String? = null,
    @Json(name = "url") var url: String? = null
)
