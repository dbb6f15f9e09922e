/*
 * Holds one content entry read from JSON, with each property bound by @Json to its key. Every
 * property is nullable and defaults to null, so a missing key leaves that property null.
 * Serializable lets instances go through Java serialization, and contentUrlZip is the only
 * property that can be reassigned.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ContentItem(

    @Json(name = "titolo")
    val titolo: String? = null,

    @Json(name = "foto")
    val foto: Foto? = null,

    @Json(name = "data")
    val data: String? = null,

    @Json(name = "price_type")
    val priceType: Int? = null,

    @Json(name = "registered")
    val registered: Boolean? = null,

    @Json(name = "content_url")
    val contentUrl: String? = null,

    @Json(name = "type")
    val type: String? = null,

    @Json(name = "pids")
    val pids: String? = null,

    @Json(name = "uuid")
    val uuid: String? = null,

    @Json(name = "firma")
    val firma: String? = null,

    @Json(name = "prodotto")
    val prodotto: String? = null,

    @Json(name = "titolo_landscape")
    val titoloLandscape: String? = null,

    @Json(name = "titolo_mobile")
    val titoloMobile: String? = null,

    @Json(name = "content_url_zip")
    var contentUrlZip: String? = null

) : Serializable
