/*
 * Holds a newsletter reply read from JSON: a code and an error message, each null when absent.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SingleNewsletter(
    @Json(name = "code") var code: Int? = null,
    @Json(name = "errorMessage") var errorMessage: String? = null
)
