/*
 * Turns a JSON object with name, value, path and domain keys into a Cookie and back. fromJson
 * matches each key against a fixed option list and reads every known value through one shared
 * nullable string adapter. It also clears one bit in a mask for each key it sees. The mask then
 * chooses between the plain constructor and a cached reflective call to Kotlin's default-argument
 * constructor. toJson always writes all four keys in the same order.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CookieJsonAdapter(moshi: Moshi) : JsonAdapter<Cookie>() {
    /**
     * The key order here fixes the index selectName returns and the bit each key clears in
     * fromJson: name 0x1, value 0x2, path 0x4, domain 0x8.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "value", "path", "domain")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "name")

    /**
     * Caches the reflective constructor, which is looked up on the first object missing a key; two
     * threads may both look it up, and each stores an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<Cookie>? = null

    override fun toString(): String {
        // 28 is the exact length of "GeneratedJsonAdapter(Cookie)": 21 + 6 + 1.
        return buildString(28) {
            append("GeneratedJsonAdapter(").append("Cookie").append(')')
        }
    }

        override fun fromJson(reader: JsonReader): Cookie? {
        var name: String? = null
        var value_: String? = null
        var path: String? = null
        var domain: String? = null
        // Starts with every bit set, and a set bit tells the default-argument constructor to use
        // that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null still clears the bit, so null is passed instead of the
                    // default, and a repeated key overwrites the earlier value.
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    value_ = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    path = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    domain = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, an object with only name and path clears bits 0x1 and 0x4 of -1 and gives
        // 0xfffffffa. That fails this test, so value and domain fall back to Cookie's defaults.
        if (mask0 == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return Cookie(
                name = name,
                value = value_,
                path = path,
                domain = domain
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<Cookie> = this.constructorRef ?:
            Cookie::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // The final null fills the marker parameter, and mask0 carries the bits of the keys
            // that never appeared.
            return localConstructor.newInstance(
                name,
                value_,
                path,
                domain,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Cookie?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("value")
        nullableStringAdapter.toJson(writer, value_.value)
        writer.name("path")
        nullableStringAdapter.toJson(writer, value_.path)
        writer.name("domain")
        nullableStringAdapter.toJson(writer, value_.domain)
        writer.endObject()
    }
}
