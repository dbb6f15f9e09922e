/*
 * Converts ActivationOptions to and from a JSON object whose only key is doubleOptin, passing the
 * nested value to the adapter Moshi supplies for DoubleOptin. fromJson records in a bitmask
 * whether the key was seen. When it was, the plain constructor is called. When it was not,
 * Kotlin's synthetic default-argument constructor is found by reflection and cached in
 * constructorRef. toJson always writes the one key.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class ActivationOptionsJsonAdapter(moshi: Moshi) : JsonAdapter<ActivationOptions>() {
    /**
     * Index 0 maps to doubleOptin, and selectName returns -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("doubleOptin")

    private val nullableDoubleOptinAdapter: JsonAdapter<DoubleOptin?> =
        moshi.adapter<DoubleOptin?>(
            DoubleOptin::class.java,
            emptySet(), "doubleOptin"
        )

    /**
     * Volatile so that a constructor looked up by one thread is seen by others; a race only
     * repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ActivationOptions>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ActivationOptions)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): ActivationOptions {
        var doubleOptin: DoubleOptin? = null
        // Starts with all bits set; reading the key clears bit 0, even when its value is JSON
        // null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    doubleOptin = nullableDoubleOptinAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // Bit 0 cleared means doubleOptin was present, so no default is needed.
        if (mask0 == 0xfffffffe.toInt()) {
            return ActivationOptions(
                doubleOptin = doubleOptin,
            )
        } else {
            val localConstructor: Constructor<ActivationOptions> =
                this.constructorRef
                    ?: ActivationOptions::class.java.getDeclaredConstructor(
                        DoubleOptin::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also {
                        this.constructorRef = it
                    }
            // Set bits in the mask tell the synthetic constructor which parameters to default, and
            // the trailing null fills its marker parameter.
            return localConstructor.newInstance(
                doubleOptin,
                mask0,
                null
            )
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: ActivationOptions?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("doubleOptin")
        nullableDoubleOptinAdapter.toJson(writer, value.doubleOptin)
        writer.endObject()
    }
}
