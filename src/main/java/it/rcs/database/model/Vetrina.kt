/*
 * Data holder whose single optional field maps to the JSON key blocco.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Vetrina(

	@Json(name="blocco")
	val blocco: List<BloccoItem>? = null
)
