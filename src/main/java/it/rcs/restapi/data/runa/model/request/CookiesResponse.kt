/*
 * Holds an optional list of Cookie objects under the JSON key cookies.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CookiesResponse(
    @Json(name = "cookies")
    var cookies: List<Cookie>? = null
)
