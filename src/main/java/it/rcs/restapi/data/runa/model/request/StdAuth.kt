/*
 * Holds an optional username and password, each defaulting to null, with matching JSON keys.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StdAuth (

    @Json(name = "username")
    var username: String? = null,

    @Json(name = "password")
    var password: String? = null

)
