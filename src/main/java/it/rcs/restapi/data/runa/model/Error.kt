/*
 * Moshi model for a Runa error payload; every field is optional and defaults to null.
 */
package it.rcs.restapi.data.runa.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Error(
    @Json(name = "errorCode")
    var errorCode: String? = null,
    @Json(name = "errorDescription")
    var errorDescription: String? = null,
    @Json(name = "errorList")
    var errorList: List<ErrorList>? = null
)
