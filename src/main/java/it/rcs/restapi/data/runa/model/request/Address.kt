/*
 * Holds seven optional postal address strings that map to same-named JSON keys; every field is
 * mutable and defaults to null.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Address(
    @Json(name = "toponymId") var toponymId: String? = null,
    @Json(name = "street") var street: String? = null,
    @Json(name = "streetNumber") var streetNumber: String? = null,
    @Json(name = "city") var city: String? = null,
    @Json(name = "provinceId") var provinceId: String? = null,
    @Json(name = "zipCode") var zipCode: String? = null,
    @Json(name = "countryId") var countryId: String? = null,
)
