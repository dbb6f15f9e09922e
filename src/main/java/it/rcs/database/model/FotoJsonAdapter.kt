/*
 * Reads and writes Foto as a JSON object with a single optional url key. fromJson uses a bit mask
 * to track whether url appeared. If it did, the ordinary constructor builds the object. If it did
 * not, a default-argument constructor, found by reflection and cached, builds it so the class's
 * own default applies.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FotoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Foto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "url")

    @Volatile
    private var constructorRef: Constructor<Foto>? = null

    /**
     * The capacity of 26 is the exact length of GeneratedJsonAdapter(Foto).
     */
    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Foto").append(')')
    }

    @Suppress("RedundantNullableReturnType")
    override fun fromJson(reader: JsonReader): Foto {
        reader.beginObject()
        var url: String? = null
        // Bit 0 stays set while url is unseen; 0xfffffffe therefore means url was read, even when
        // its value was null.
        var mask0 = -1
        while (reader.hasNext()) {
            // Unrecognized keys are skipped with their values; a repeated url key keeps the last
            // value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
            }
        }
        reader.endObject()
        val result: Foto
        if (mask0 == 0xfffffffe.toInt()) {
            result = Foto(
                url = url
            )
        } else {
            // Looked up once and kept in the volatile field; concurrent first calls may each look
            // it up but store the same constructor.
            var localConstructor: Constructor<Foto>? = constructorRef
            val constructorToUse = if (localConstructor == null) {
                localConstructor = Foto::class.java.getDeclaredConstructor(String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
                localConstructor
            } else {
                localConstructor
            }
            // With no url key, mask0 stays -1, which tells the synthetic constructor to use the
            // default for url; the trailing null fills the marker parameter.
            result = constructorToUse.newInstance(
                url,
                mask0,
                null
            )
        }
        return result
    }

    /**
     * Throws for a null Foto instead of writing null; the url name is always written, and a null
     * value follows the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: Foto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
