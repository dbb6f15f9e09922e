/*
 * Maps one archive month entry's label, order and url keys, each an optional string defaulting to
 * null.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContenutoArchiveMonth(

    @Json(name = "label")
    val label: String? = null,

    @Json(name = "order")
    val order: String? = null,

    @Json(name = "url")
    val url: String? = null
)
