/*
 * Holds a search response's data payload and success flag, both optional.
 */
package it.rcs.database.model.search

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchResult(
    @Json(name = "data") var data: Data? = null,
    @Json(name = "success") var success: Boolean? = null
)
