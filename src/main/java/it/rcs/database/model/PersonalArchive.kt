/*
 * The user's saved items as sent in the JSON "saved_items" list.
 */
package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PersonalArchive(
    @Json(name = "saved_items") var savedItems: List<SavedItem>? = null
)
