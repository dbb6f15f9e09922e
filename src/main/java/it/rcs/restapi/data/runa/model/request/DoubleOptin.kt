/*
 * Carries one optional flag that is read from and written to the JSON key enabled.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DoubleOptin(
    @Json(name = "enabled")
    var enabled: Boolean? = null
)
