/*
 * Moshi model for one archive year: a label, an order and a list of months, each defaulting to
 * null.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContenutoArchiveYear(
	@Json(name = "label") val label: String? = null,
	@Json(name = "order") val order: String? = null,
	@Json(name = "months") val months: List<ContenutoArchiveMonth>? = null
) {}
