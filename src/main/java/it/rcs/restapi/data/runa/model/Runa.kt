/*
 * Generic response envelope holding status, session, user, error and expiry fields plus a links
 * payload whose type T each caller chooses. Every property is nullable and defaults to null, so
 * absent keys stay null.
 */
package it.rcs.restapi.data.runa.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import it.rcs.restapi.data.runa.model.request.User

@JsonClass(generateAdapter = true)
data class Runa<T>(

  @Json(name = "status")
	var status: Int? = null,

	@Json(name = "links")
	var links: T? = null,

  @Json(name = "sessionId")
	var sessionId: String? = null,

  @Json(name = "user")
	var user: User? = null,

	@Json(name = "isFirstLoginUser")
	var isFirstLoginUser: Boolean? = null,

	@Json(name = "error")
	var error: Error? = null,

	@Json(name = "expiryDate")
	var expiryDate: Int? = null,

	@Json(name = "applicationId")
	var applicationId: String? = null,

	@Json(name = "scope")
	var scope: Int? = null
)
