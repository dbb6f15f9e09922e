/*
 * Wraps an optional DoubleOptin value under the JSON key doubleOptin.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActivationOptions(
    @Json(name = "doubleOptin") var doubleOptin: DoubleOptin? = null,
)
