/*
 * Holds a result's code, message and payload of type T, each null when absent.
 */
package it.rcs.restapi.data.source.api.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Result<T>(
    @Json(name = "code")
    var code: String? = null,
    @Json(name = "msg")
    var msg: String? = null,
    @Json(name = "data")
    var data: T? = null
)
