/*
 * Reads and writes CookiesResponse as a JSON object with a single cookies key. fromJson records in
 * a one-bit mask whether that key appeared. It then builds the object either through the plain
 * constructor or through Kotlin's default-argument constructor, found once by reflection and
 * cached. toJson hands the list, null or not, to the list adapter.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CookiesResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CookiesResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("cookies")

    /**
     * Builds the List<Cookie> type so Moshi supplies a list adapter, which reads and writes each
     * element through whatever adapter Moshi provides for Cookie.
     */
    private val nullableListOfCookieAdapter: JsonAdapter<List<Cookie>?> =
            moshi.adapter<List<Cookie>?>(Types.newParameterizedType(List::class.java, Cookie::class.java),
            emptySet(), "cookies")

    @Volatile
    private var constructorRef: Constructor<CookiesResponse>? = null

    override fun toString(): String {
        // 37 is the exact length of "GeneratedJsonAdapter(CookiesResponse)": 21 + 15 + 1.
        return buildString(37) {
            append("GeneratedJsonAdapter(").append("CookiesResponse").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): CookiesResponse? {
        var cookies: kotlin.collections.List<Cookie>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    cookies = nullableListOfCookieAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe is -1 with bit 0x1 cleared, which happens only when cookies was present, even
        // as null. An empty object leaves -1 and takes the reflective path, where the default of
        // null applies.
        if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return CookiesResponse(
                cookies = cookies
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<CookiesResponse> = this.constructorRef ?:
            CookiesResponse::class.java.getDeclaredConstructor(
                kotlin.collections.List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // The final null fills the marker parameter of the default-argument constructor.
            return localConstructor.newInstance(
                cookies,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CookiesResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cookies")
        nullableListOfCookieAdapter.toJson(writer, value_.cookies)
        writer.endObject()
    }
}
