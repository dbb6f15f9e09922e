/*
 * Holds a promo box action as seven nullable strings, each null by default. Moshi builds its JSON
 * adapter, and the JSON key "package" is bound to productCode.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BoxPromoAction(
    @Json(name = "type")
    val type: String? = null,
    @Json(name = "newspaper")
    val newspaper: String? = null,
    @Json(name = "edition")
    val edition: String? = null,
    @Json(name = "issue")
    val issue: String? = null,
    @Json(name = "page")
    val page: String? = null,
    @Json(name = "url")
    val url: String? = null,
    @Json(name = "package")
    val productCode: String? = null
)
