/*
 * Reads and writes Homescreen as a JSON object with the optional keys foto and blocco, using a
 * nullable Boolean adapter and a list adapter for BloccoItem. fromJson clears one mask bit for
 * each key it reads. When both keys were read, the ordinary constructor builds the result.
 * Otherwise a cached default-argument constructor, found by reflection, receives the mask so that
 * absent fields take their declared defaults.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HomescreenJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Homescreen>() {
    /**
     * The key order fixes the selectName indexes: 0 for foto and 1 for blocco.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("foto", "blocco")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "foto")

    /**
     * Built from a List type parameterized with BloccoItem, so each element is read by the
     * BloccoItem adapter Moshi supplies.
     */
    private val nullableListOfNullableBloccoItemAdapter: JsonAdapter<List<BloccoItem?>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, BloccoItem::class.java),
            emptySet(), "blocco")

    @Volatile
    private var constructorRef: Constructor<Homescreen>? = null

    /**
     * The capacity of 32 is the exact length of GeneratedJsonAdapter(Homescreen).
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("Homescreen").append(')')
    }

    @Suppress("RedundantNullableReturnType")
    override fun fromJson(reader: JsonReader): Homescreen {
        reader.beginObject()
        var foto: Boolean? = null
        var blocco: List<BloccoItem?>? = null
        // Bit 0 tracks foto and bit 1 tracks blocco; a bit still set after the loop means that key
        // never appeared.
        var mask0 = -1
        while (reader.hasNext()) {
            // Unknown keys are skipped with their values; a repeated key overwrites the earlier
            // value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    foto = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    blocco = nullableListOfNullableBloccoItemAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
            }
        }
        reader.endObject()
        val result: Homescreen
        // 0xfffffffc has bits 0 and 1 cleared, so both keys were read, even if their values were
        // null.
        if (mask0 == 0xfffffffc.toInt()) {
            result = Homescreen(
                foto = foto,
                blocco = blocco
            )
        } else {
            // Cached on first use; concurrent first calls may each look up the constructor but
            // store the same one.
            var localConstructor: Constructor<Homescreen>? = constructorRef
            val constructorToUse = if (localConstructor == null) {
                localConstructor = Homescreen::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
                        List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
                localConstructor
            } else {
                localConstructor
            }
            // Example: JSON with only foto gives mask0 = 0xfffffffe; bit 1 stays set, so blocco
            // takes its default. The final null fills the marker parameter.
            result = constructorToUse.newInstance(
                foto,
                blocco,
                mask0,
                null
            )
        }
        return result
    }

    /**
     * A null Homescreen throws; both names are always written, and null values follow the writer's
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: Homescreen?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("foto")
        nullableBooleanAdapter.toJson(writer, value_.foto)
        writer.name("blocco")
        nullableListOfNullableBloccoItemAdapter.toJson(writer, value_.blocco)
        writer.endObject()
    }
}
