/*
 * Maps JSON objects with the keys label, order and months to ContenutoArchiveYear and back. The
 * two strings go through a nullable String adapter, and the months array goes through a list
 * adapter that in turn uses the adapter Moshi supplies for ContenutoArchiveMonth. Reading collects
 * the fields into locals and a presence bitmask. It then uses the direct constructor when every
 * key appeared and the reflective defaults constructor otherwise, caching that constructor in
 * constructorRef.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ContenutoArchiveYearJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContenutoArchiveYear>() {
    private val options: JsonReader.Options = JsonReader.Options.of("label", "order", "months")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "label")

    /**
     * Requested as the parameterized type List<ContenutoArchiveMonth> so Moshi can resolve the
     * element adapter; the trailing name is used only to label the property in error messages.
     */
    private val nullableListOfContenutoArchiveMonthAdapter:
            JsonAdapter<List<ContenutoArchiveMonth>?> = moshi.adapter(Types.newParameterizedType(
        List::class.java, ContenutoArchiveMonth::class.java), emptySet(), "months")

    @Volatile
    private var constructorRef: Constructor<ContenutoArchiveYear>? = null

    public override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("ContenutoArchiveYear").append(')')
         }

    public override fun fromJson(reader: JsonReader): ContenutoArchiveYear? {
        var label: String? = null
        var order: String? = null
        var months: List<ContenutoArchiveMonth>? = null

        // Bit 0 tracks label, bit 1 order and bit 2 months; a cleared bit means the key was read,
        // so its value, null included, replaces the default.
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
                    months = nullableListOfContenutoArchiveMonthAdapter.fromJson(reader)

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
        // Example: reading {"label":"x"} clears only bit 0 and leaves mask -2, which differs from
        // 0xfffffff8. The defaults constructor then receives that mask and fills order and months
        // from their declared defaults.
        if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ContenutoArchiveYear(
                label = label,
                order = order,
                months = months
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST", "RETURN_TYPE_MISMATCH")
            val localConstructor: Constructor<ContenutoArchiveYear> = this.constructorRef ?:
                ContenutoArchiveYear::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, List::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the defaults constructor signature: the three fields, then the
            // mask, then null for the marker parameter.
            return localConstructor.newInstance(
                label,
                order,
                months,
                mask0,
                null
            )
        }
    }

    /**
     * Writes all three names in a fixed order; null fields still go through the delegate adapters,
     * and whether they appear in the output depends on the writer's serializeNulls setting.
     */
    public override fun toJson(writer: JsonWriter, value_: ContenutoArchiveYear?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("label")
        nullableStringAdapter.toJson(writer, value_.label)

        writer.name("order")
        nullableStringAdapter.toJson(writer, value_.order)

        writer.name("months")
        nullableListOfContenutoArchiveMonthAdapter.toJson(writer, value_.months)

        writer.endObject()
    }
}
