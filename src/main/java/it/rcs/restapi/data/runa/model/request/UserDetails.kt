/*
 * Holds a user's personal and business details as mutable, nullable properties, each read from and
 * written to the JSON key of the same name.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = true Moshi uses UserDetailsJsonAdapter, whose mask-based path depends on
 * every parameter here having a default.
 */
@JsonClass(generateAdapter = true)
data class UserDetails (
    @Json(name = "name") var name: String? = null,
    @Json(name = "surname") var surname: String? = null,
    @Json(name = "businessName") var businessName: Any? = null,
    @Json(name = "businessType") var businessType: Any? = null,
    @Json(name = "address") var address: Address? = null,
    @Json(name = "phoneReference") var phoneReference: PhoneReference? = null,
    @Json(name = "gender") var gender: String? = null,
    @Json(name = "maritalStatusId") var maritalStatusId: String? = null,
    @Json(name = "taxNumber") var taxNumber: String? = null,
    @Json(name = "vatNumber") var vatNumber: Any? = null
)
