/*
 * Moshi model for one entry of Error.errorList, with optional code and description.
 */
package it.rcs.restapi.data.runa.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorList(
    @Json(name = "errorCode")
    var errorCode: String? = null,
    @Json(name = "errorDescription")
    var errorDescription: String? = null
)
