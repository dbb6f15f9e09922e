/*
 * Holds three nullable Boolean flags under the JSON keys rcs, others and tracking, each defaulting
 * to null.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Privacy (
    @Json(name = "rcs") var rcs: Boolean? = null,
    @Json(name = "others") var others: Boolean? = null,
    @Json(name = "tracking") var tracking: Boolean? = null
)
