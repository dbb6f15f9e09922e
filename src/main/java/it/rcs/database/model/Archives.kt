/*
 * Top-level wrapper for a list of archives, null when absent.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Archives(
    @Json(name = "archives") var archives: List<Archive?>? = null
)
