/*
 * Holds one photo's optional url, serializable and mapped through a generated JSON adapter.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Foto(
    @Json(name = "url")
    val url: String? = null
) : Serializable
