/*
 * Holds one link's href and desc, both optional and mapped to same-named JSON keys.
 */
package it.rcs.restapi.data.runa.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LinksItem(

  @Json(name = "href")
	var href: String? = null,

  @Json(name = "desc")
	var desc: String? = null
)
