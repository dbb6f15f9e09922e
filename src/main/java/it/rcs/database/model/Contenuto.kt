/*
 * Wraps an optional vetrina object read from the vetrina key.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Contenuto(

    @Json(name = "vetrina")
    val vetrina: Vetrina? = null

)
