/*
 * Holds three nullable strings keyed by device and orientation. Each is null by default and bound
 * to the JSON key of the same name.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BoxPromoAssets(
    @Json(name = "smartphone")
    val smartphone: String? = null,
    @Json(name = "tablet_portrait")
    val tablet_portrait: String? = null,
    @Json(name = "tablet_landscape")
    val tablet_landscape: String? = null
)
