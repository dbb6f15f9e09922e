/*
 * Holds one notification record for Moshi: every property is nullable and defaults to null, @Json
 * maps each to its snake_case key, and payload nests a Payload object.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Notification(

	@Json(name = "id")
	var id: Int? = null,

	@Json(name = "provider_id")
	var providerId: String? = null,

	@Json(name = "provider_list")
	var providerList: String? = null,

	@Json(name = "type")
	var type: String? = null,

	@Json(name = "category")
	var category: String? = null,

	@Json(name = "message")
	var message: String? = null,

	@Json(name = "payload")
	var payload: Payload? = null,

	@Json(name = "delivery_dttm")
	var deliveryDttm: String? = null

	)
