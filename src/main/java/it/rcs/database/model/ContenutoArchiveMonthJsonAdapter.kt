/*
 * Converts between JSON objects with the keys label, order and url and ContenutoArchiveMonth
 * instances, using one Moshi String adapter for all three values. fromJson reads the keys in any
 * order into locals and records in a bitmask which ones were seen. It then builds the object
 * either through its plain constructor or through the Kotlin defaults constructor, which it finds
 * by reflection and caches in constructorRef. toJson writes the same three keys back in a fixed
 * order.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ContenutoArchiveMonthJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContenutoArchiveMonth>() {
    /**
     * Positions here are the indexes selectName returns, so they must stay in step with the when
     * branches 0, 1 and 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("label", "order", "url")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "label")

    /**
     * Looked up on the first call that needs it and reused afterwards; volatile, so a value stored
     * by one thread is seen by the others.
     */
    @Volatile
    private var constructorRef: Constructor<ContenutoArchiveMonth>? = null

    public override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("ContenutoArchiveMonth").append(')')
         }

    public override fun fromJson(reader: JsonReader): ContenutoArchiveMonth? {
        var label: String? = null
        var order: String? = null
        var url: String? = null

        // Starts with every bit set; clearing bit 0, 1 or 2 marks label, order or url as present.
        // A key given twice keeps its last value and clears the same bit again.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    label = nullableStringAdapter.fromJson(reader)

                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    order = nullableStringAdapter.fromJson(reader)

                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    url = nullableStringAdapter.fromJson(reader)

                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 has only bits 0 to 2 cleared, so this branch runs only when all three keys
        // were seen, even if their JSON values were null. Example: sending only label leaves mask
        // -2, so order and url fall back to their defaults.
        if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ContenutoArchiveMonth(
                label = label,
                order = order,
                url = url
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST", "RETURN_TYPE_MISMATCH")
            val localConstructor: Constructor<ContenutoArchiveMonth> = this.constructorRef ?:
                ContenutoArchiveMonth::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                label,
                order,
                url,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: ContenutoArchiveMonth?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("label")
        nullableStringAdapter.toJson(writer, value_.label)

        writer.name("order")
        nullableStringAdapter.toJson(writer, value_.order)

        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)

        writer.endObject()
    }
}
