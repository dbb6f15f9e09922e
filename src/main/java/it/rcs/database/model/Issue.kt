/*
 * Holds one issue record as read from and written to JSON through Moshi, with each constructor
 * property bound to a snake_case key by @Json. The issue key sits in the class body, so it is
 * filled after construction rather than through a constructor default. The @Transient fields carry
 * local state that the JSON adapter neither reads nor writes.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class Issue (
        @Json(name = "description") var issueDescription: String? = null,
        @Json(name = "version") var version: Long? = null,
        @Json(name = "cover_low") var coverLow: String? = null,
        @Json(name = "cover_low_2x") var coverLow2x: String? = null,
        @Json(name = "cover_high") var coverHigh: String? = null,
        @Json(name = "cover_high_2x") var coverHigh2x: String? = null,
        @Json(name = "cover_width") var coverWidth: Double? = null,
        @Json(name = "cover_height") var coverHeight: Double? = null,
        @Json(name = "dttm") var dttm: String? = null,
        @Json(name = "position") var position: Int? = null,
        @Json(name = "reference_dttm") var referenceDttm: String? = null,
        @Json(name = "is_preview") var is_preview: Boolean = false,
){
    /**
     * Left out of the constructor, so the adapter assigns it after building the object; it stays
     * "" when the JSON has no issue key.
     */
    @Json(name = "issue") var issue: String = ""

    /**
     * Stamped with the creation time of each instance, including instances built while parsing.
     */
    @Transient var updatedAt = Date(System.currentTimeMillis())
    @Transient var bookmarkPage: Int = 0
    @Transient var downloaded: Boolean = false
    @Transient var pageToOpen: Int = 0

    @Transient var fk_name: String = ""
    @Transient var fk_newspaper: String = ""
    @Transient var fk_edition: String = ""

}
