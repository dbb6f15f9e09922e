/*
 * Holds landline and mobile numbers as strings and fax as any JSON value, all of them optional.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PhoneReference(
    @Json(name = "landline")
    var landline: String? = null,
    @Json(name = "mobile")
    var mobile: String? = null,
    @Json(name = "fax")
    var fax: Any? = null
)
