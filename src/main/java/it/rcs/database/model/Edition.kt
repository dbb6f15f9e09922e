package it.rcs.database.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Edition: the newspapers categories it has editions for.
 */
@JsonClass(generateAdapter = true)
data class Edition(
	@Json(name = "description") var description: String? = null,
	@Json(name = "order") var order: Int? = null,
	@Json(name = "issues") var issues: List<Issue>? = null
) {
	/**
	 * id, ie the edition itself
	 */
	@Json(name = "edition") var edition: String = ""

	/** id of the newspaper */
	@Transient var fk_newspaper: String = ""

	/** easy-read name of the newspaper */
	@Transient var fk_name: String = ""

	/** timestamp of the object's creation */
	@Transient var updatedAt: Date = Date(System.currentTimeMillis())
}
