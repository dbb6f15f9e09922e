/*
 * Wraps the list of newsstands found under the JSON key newsstands.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Newsstands(

	@Json(name = "newsstands")
	var newsstand: List<Newsstand?>? = null
)
