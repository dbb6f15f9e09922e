package it.rcs.database.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An issue or a page in the user's personal archive. Its key is made of newspaper, edition, issue
 * and page when none is given.
 */
@JsonClass(generateAdapter = true)
@Entity(tableName = "personal_archive_table")
data class SavedItem(
    @Json(name = "downloaded") var downloaded: Boolean = false,
    @Json(name = "newspaper") var newspaper: String,
    @Json(name = "edition") var edition: String,
    @Json(name = "issue") var issue: String,
    @Json(name = "image") var image: String? = null,
    @Json(name = "description") var description: String? = null,
    @Json(name = "date") var date: String? = null,
    @Json(name = "type") var type: String? = null,
    @Json(name = "page") var page: String? = null,
    @Json(name = "progress") var progress: Int = 0,
    @PrimaryKey @Json(name = "primaryCode") var primaryCode: String = "$newspaper-$edition-$issue-${page ?: "0"}"
)
