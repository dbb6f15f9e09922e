/*
 * Holds the three optional string values of a social login, each defaulting to null and mapped to
 * a same-named JSON key.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SocialLogin (

    @Json(name = "oauthApplicationId")
    var oauthApplicationId: String? = null,

    @Json(name = "oauthProviderId")
    var oauthProviderId: String? = null,

    @Json(name = "shortLifeToken")
    var shortLifeToken: String? = null

)
