/*
 * Moshi reads and writes this promo box entry as a JSON object, and the property names match the
 * JSON keys. Every property is nullable and defaults to null, so any key may be absent.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi serializes this class through BoxPromoItemJsonAdapter and not
 * through reflection.
 */
@JsonClass(generateAdapter = true)
data class BoxPromoItem (
    @Json(name = "id") val id:Int? = null,
    @Json(name = "priority") var priority:Int? = null,
    @Json(name = "user_cluster") val user_cluster: String? = null,
    @Json(name = "title") val title:String? = null,
    @Json(name = "background_color") val background_color: String? = null,
    @Json(name = "start_date") val start_date: String? = null,
    @Json(name = "end_date") val end_date: String? = null,
    @Json(name = "assets") val assets:BoxPromoAssets? = null,
    @Json(name = "action") val action:BoxPromoAction? = null,
)
