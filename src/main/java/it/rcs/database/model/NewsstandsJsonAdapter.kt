/*
 * Reads and writes a Newsstands object as JSON with one newsstands key, handing each list element
 * to the Newsstand adapter Moshi supplies. fromJson records in mask whether that key appeared. It
 * then picks either the plain constructor or the cached defaults constructor. toJson writes the
 * single key.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class NewsstandsJsonAdapter(moshi: Moshi) : JsonAdapter<Newsstands>() {
    override fun toString(): String {
        // Capacity 32 matches the result: 21 prefix characters, 10 for Newsstands and 1 for the
        // parenthesis.
        return StringBuilder(32).append("GeneratedJsonAdapter("
            ).append("Newsstands").append(')').toString()
    }

    /**
     * Index 0 is the only possible match; every other key comes back as -1 and is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("newsstands")
    private val nullableListOfNullableNewsstandAdapter: JsonAdapter<List<Newsstand?>?> =
            moshi.adapter(
        Types.newParameterizedType(List::class.java, Newsstand::class.java), emptySet(),
        "newsstand")

    /**
     * Cached defaults constructor; volatile so a stored value is visible across threads, and
     * concurrent first calls may each look it up.
     */
    @Volatile
    private var constructorRef: Constructor<Newsstands>? = null

    @Throws(IOException::class)

    override fun fromJson(reader: JsonReader): Newsstands {
        var newsstand: List<Newsstand?>? = null
        // Each bit cleared marks a constructor parameter that was present in the JSON
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    newsstand = nullableListOfNullableNewsstandAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // Only bit 0 is tracked, so a present key leaves exactly -2, and the constructor receives
        // the read value even when it is null.
        if (mask == 0xfffffffe.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return Newsstands(
                newsstand = newsstand)
        } else {
            val localConstructor: Constructor<Newsstands> = this.constructorRef ?:
                Newsstands::class.java.getDeclaredConstructor(List::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).apply {
                    this@NewsstandsJsonAdapter.constructorRef = this
                }
            // Reached only when the key was absent: mask is still -1, bit 0 is set, and the
            // property takes its declared default.
            return localConstructor.newInstance(
            newsstand,
            mask,
            null
        )
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: Newsstands?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("newsstands")
        // A null list goes to the nullable adapter, which writes JSON null subject to the writer's
        // serializeNulls setting.
        nullableListOfNullableNewsstandAdapter.toJson(writer, value_.newsstand)
        writer.endObject()
    }
}
