/*
 * Models the JSON object of user action links, which the generated Moshi adapter in the same
 * package reads and writes.
 */
package it.rcs.restapi.data.runa.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property defaults to null, so any key missing from the JSON leaves that link null.
 */
@JsonClass(generateAdapter = true)
data class UserLinks(
    @Json(name = "logoutUser")
    var logoutUser: LinksItem? = null,
    @Json(name = "subscribe")
    var subscribe: LinksItem? = null,
    @Json(name = "updateUserData")
    var updateUserData: LinksItem? = null,
    @Json(name = "subscribeAndUpdateUserData")
    var subscribeAndUpdateUserData: LinksItem? = null,
    @Json(name = "getUserData")
    var getUserData: LinksItem? = null,
    @Json(name = "refreshToken")
    var refreshToken: LinksItem? = null,
    @Json(name = "validate")
    var validate: LinksItem? = null
)
