package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One block of a showcase, holding its contents.
 */
@JsonClass(generateAdapter = true)
data class BloccoItem(
    @Json(name = "content") var content: List<ContentItem?>? = null
)
