/*
 * A named archive with its newspapers, both optional and null by default, mapped to JSON by Moshi.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Archive(
    @Json(name = "name") var name: String? = null,
    @Json(name = "newspapers") var newspapers: List<Newspaper?>? = null
)
