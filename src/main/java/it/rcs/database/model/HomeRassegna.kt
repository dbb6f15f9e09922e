/*
 * Top-level wrapper holding an optional homescreen, mapped through a generated JSON adapter.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeRassegna(
    @Json(name = "homescreen")
    val homescreen: Homescreen? = null
)
