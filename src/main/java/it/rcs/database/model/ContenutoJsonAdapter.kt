/*
 * Reads and writes Contenuto as a JSON object whose only recognised key is vetrina, skipping every
 * other key. The vetrina value is handled by the adapter Moshi supplies for Vetrina. Once the
 * object ends, fromJson calls the plain constructor if vetrina was present and otherwise calls the
 * reflective defaults constructor, which is cached in constructorRef.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ContenutoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Contenuto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("vetrina")

    private val nullableVetrinaAdapter: JsonAdapter<Vetrina?> = moshi.adapter(Vetrina::class.java,
        emptySet(), "vetrina")

    @Volatile
    private var constructorRef: Constructor<Contenuto>? = null

    public override fun toString(): String = buildString(31) {
            append("GeneratedJsonAdapter(").append("Contenuto").append(')')
         }

    public override fun fromJson(reader: JsonReader): Contenuto? {
        var vetrina: Vetrina? = null

        // Only bit 0 is used, and it stands for vetrina.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    vetrina = nullableVetrinaAdapter.fromJson(reader)

                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe is -1 with bit 0 cleared, so this branch runs whenever vetrina was in the
        // JSON, a null value included. An object such as {} keeps mask -1 and takes the defaults
        // path.
        if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return Contenuto(
                vetrina = vetrina
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST", "RETURN_TYPE_MISMATCH")
            val localConstructor: Constructor<Contenuto> = this.constructorRef ?:
                Contenuto::class.java.getDeclaredConstructor(Vetrina::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            return localConstructor.newInstance(
                vetrina,
                mask0,
                null
            )
        }
    }

    /**
     * Throws on a null root value rather than writing JSON null; the message points callers to
     * nullSafe.
     */
    public override fun toJson(writer: JsonWriter, value_: Contenuto?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("vetrina")
        nullableVetrinaAdapter.toJson(writer, value_.vetrina)

        writer.endObject()
    }
}
