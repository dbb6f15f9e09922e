/*
 * Describes a request body whose every field is a nullable var defaulting to null, so one class
 * can serve different calls by setting only the fields each call needs. Moshi generates its
 * adapter, as it does for Privacy, and each JSON key equals its property name.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RunaRequestBody (
    @Json(name = "providerId"       ) var providerId       : String? = null,
    @Json(name = "sessionId"        ) var sessionId        : String? = null,
    @Json(name = "applicationId"    ) var applicationId    : String? = null,
    @Json(name = "templateId"       ) var templateId       : String? = null,
    @Json(name = "email"            ) var email            : String? = null,
    @Json(name = "newPassword"      ) var newPassword      : String? = null,
    @Json(name = "repeatPassword"   ) var repeatPassword   : String? = null,
    @Json(name = "token"            ) var token            : String? = null,
    @Json(name = "providerPassword" ) var providerPassword : String?   = null,
    @Json(name = "userEmail"        ) var userEmail        : String? = null,
    @Json(name = "userImpersonificator"        ) var userImpersonificator : String? = null,
    @Json(name = "externalAppId"    ) var externalAppId    : String?   = null,
    @Json(name = "oauthUserId"      ) var oauthUserId      : String? = null,
    @Json(name = "userId"           ) var userId           : String? = null,
    @Json(name = "stdAuth"          ) var stdAuth          : StdAuth? = null,
    @Json(name = "socialLogin"      ) var socialLogin      : SocialLogin? = null,
    @Json(name = "user"             ) var user             : User? = null,
    @Json(name = "userTracking"      ) var userTracking    : UserTracking? = null
)
