/*
 * The promo box's list of offers, null when the JSON has none.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BoxPromo(
    @Json(name = "offers") val offers: List<BoxPromoItem>? = null
)
