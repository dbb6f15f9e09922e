/*
 * Describes one newsstand with its newspapers and display fields. Every constructor field is
 * nullable and defaults to null, except typeId, which defaults to -1. The name is set after
 * construction, and updatedAt is transient and stamped when the object is created.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class Newsstand(
    @Json(name = "newsstand_id")
    var newsstandId: Int? = null,
    @Json(name = "newspapers")
    var newspapers: List<Newspaper>? = null,
    @Json(name = "type_id")
    var typeId: Int? = -1,
    @Json(name = "type_name")
    var typeName: String? = null,
    @Json(name = "cover")
    var cover: String? = null,
    @Json(name = "icon")
    var icon: String? = null,
    @Json(name = "kolumbus")
    var kolumbus: String? = null,
    @Json(name = "link")
    var link: String? = null,
    @Json(name = "promo")
    var promo: String? = null,
    @Json(name = "text")
    var text: String? = null,
    @Json(name = "thumb")
    var thumb: String? = null
) {
    @Json(name = "name")
    var name: String = ""
    @Transient
    var updatedAt = Date(System.currentTimeMillis())
}
