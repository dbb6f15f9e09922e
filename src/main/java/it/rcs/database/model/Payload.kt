package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * What a notification opens: an issue page, a content zip or a web page. The keys are the push
 * extras' (FirebaseConstants).
 */
@JsonClass(generateAdapter = true)
data class Payload(
    @Json(name = "newspaper") var newspaper: String? = null,
    @Json(name = "edition") var edition: String? = null,
    @Json(name = "issue") var issue: String? = null,
    @Json(name = "page") var page: String? = null,
    @Json(name = "url") var url: String? = null,
    @Json(name = "urlzip") var urlzip: String? = null
)
