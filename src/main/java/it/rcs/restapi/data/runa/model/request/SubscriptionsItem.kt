/*
 * Holds one subscription entry. Every property defaults to null, so JSON with any subset of its
 * keys can be decoded.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubscriptionsItem(
  val subscriptionDate: Long? = null,
  val subscriptionLastLogin: Long? = null,
  val applicationId: String? = null,
  val expirationDate: Any? = null
)
