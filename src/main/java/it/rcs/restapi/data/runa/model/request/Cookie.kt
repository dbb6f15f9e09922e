/*
 * Holds a cookie's name, value, path and domain, all nullable and defaulting to null, for JSON
 * mapping.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Cookie(
    @Json(name = "name") var name: String? = null,
    @Json(name = "value") var value: String? = null,
    @Json(name = "path") var path: String? = null,
    @Json(name = "domain") var domain: String? = null,
) {
}
