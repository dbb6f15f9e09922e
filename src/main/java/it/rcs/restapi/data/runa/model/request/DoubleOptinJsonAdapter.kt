/*
 * Converts DoubleOptin to and from a JSON object holding an enabled flag. Reading tracks in a
 * one-bit mask whether the key appeared. If it did, the constructor is called directly; otherwise
 * a cached reflective handle to Kotlin's default-argument constructor lets the default apply.
 * Unknown keys are skipped, and writing always emits enabled through the same boolean adapter.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DoubleOptinJsonAdapter(moshi: Moshi) : JsonAdapter<DoubleOptin>() {
    private val options: JsonReader.Options = JsonReader.Options.of("enabled")

    /**
     * The boxed Boolean type lets this adapter read and write JSON null, which the primitive
     * boolean adapter would reject.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "enabled")

    @Volatile
    private var constructorRef: Constructor<DoubleOptin>? = null

    override fun toString(): String {
        return buildString(33) {
            append("GeneratedJsonAdapter(").append("DoubleOptin").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): DoubleOptin? {
        var enabled: kotlin.Boolean? = null
        // -1 sets every bit, and after the loop only bit 0x1 can be cleared, by an enabled key.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    enabled = nullableBooleanAdapter.fromJson(reader)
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
        if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return DoubleOptin(
                enabled = enabled
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<DoubleOptin> = this.constructorRef ?:
            DoubleOptin::class.java.getDeclaredConstructor(
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // The lookup above must name the boxed Boolean class to match the nullable constructor
            // parameter, or no constructor is found; the final null fills the marker parameter.
            return localConstructor.newInstance(
                enabled,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: DoubleOptin?) {
        // A null value can be written only when this adapter is wrapped with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enabled")
        nullableBooleanAdapter.toJson(writer, value_.enabled)
        writer.endObject()
    }
}
