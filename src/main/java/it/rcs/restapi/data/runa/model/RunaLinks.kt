/*
 * Holds five optional LinksItem entries, each defaulting to null, whose JSON names match the
 * property names; the annotation asks Moshi for a generated adapter.
 */
package it.rcs.restapi.data.runa.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RunaLinks(
    @Json(name = "resetPassword") var resetPassword: LinksItem? = null,
    @Json(name = "isMailPresent") var isMailPresent: LinksItem? = null,
    @Json(name = "resetPasswordConfirm") var resetPasswordConfirm: LinksItem? = null,
    @Json(name = "login") var login: LinksItem? = null,
    @Json(name = "register") var register: LinksItem? = null
)
