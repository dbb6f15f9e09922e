/*
 * Models a search response as an optional document list and two optional counts, each null by
 * default.
 */
package it.rcs.database.model.search

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Data (

        @Json(name="documents") var documents : List<Document>? = null,
        @Json(name="visiblecount") var visiblecount : Int? = null,
        @Json(name="resultcount") var resultcount : Int? = null
)
