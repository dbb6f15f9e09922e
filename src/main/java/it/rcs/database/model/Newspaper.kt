/*
 * Holds one newspaper read from JSON: editions and description come through the constructor, the
 * name is set afterwards, and fk_name and updatedAt are transient.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class Newspaper(
    @Json(name = "editions")
    var editions: List<Edition?>? = null,
    @Json(name = "description")
    var newspaperDescription: String? = null
) {
    @Json(name = "newspaper")
    var newspaper: String = ""
    @Transient
    var fk_name: String = ""
    @Transient
    var updatedAt = Date(System.currentTimeMillis())
}
