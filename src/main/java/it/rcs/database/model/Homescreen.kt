/*
 * Home screen settings: an optional foto flag and an optional list of blocco items that may each
 * be null.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Homescreen(
    @Json(name = "foto")
    val foto: Boolean? = null,
    @Json(name = "blocco")
    val blocco: List<BloccoItem?>? = null
)
