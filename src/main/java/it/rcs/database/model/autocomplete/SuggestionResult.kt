/*
 * Mutable holder for the optional list stored under the JSON key text.
 */
package it.rcs.database.model.autocomplete

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SuggestionResult(

	@Json(name="text")
	var text: List<String>? = null
)
