/*
 * Models a user as a Moshi data class whose properties all default to null, and each @Json name
 * matches its property name. The subscriptions list is read and written element by element through
 * the SubscriptionsItem adapter. Most properties are var, so callers can fill in an instance after
 * constructing it.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class User(
  @Json(name = "email") var email: String? = null,
  @Json(name = "birthDate") var birthDate: String? = null,
  @Json(name = "userType") var userType: String? = null,
  @Json(name = "privacy") var privacy: Privacy? = null,
  @Json(name = "userDetails") var userDetails: UserDetails? = null,
  @Json(name = "destinationUrl") var destinationUrl: String? = null,
  @Json(name = "activationOptions") var activationOptions: ActivationOptions? = null,
  @Json(name = "idUser") var idUser: Int? = null,
  @Json(name = "subscriptions") val subscriptions: List<SubscriptionsItem>? = null,
  @Json(name = "lastModifiedDate") val lastModifiedDate: Long? = null,
  @Json(name = "registrationDate") val registrationDate: Long? = null,
  @Json(name = "password") var password: String? = null,
)
