/*
 * Holds a reply's status string and its result, both optional and null by default.
 */
package it.rcs.restapi.data.source.api.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CallResponse<T> (
	@Json(name = "status")
	var status: String? = null,
	@Json(name = "result")
	var result: Result<T>? = null
)
