/*
 * Maps PhoneReference to and from a JSON object with landline, mobile and fax keys. fromJson reads
 * the two number strings through a shared string adapter and fax through Moshi's untyped adapter,
 * clearing one mask bit for each key it meets. A full mask calls the constructor directly. Any
 * missing key sends the call through a cached reflective handle to Kotlin's default-argument
 * constructor. toJson writes the three keys in a fixed order.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PhoneReferenceJsonAdapter(moshi: Moshi) : JsonAdapter<PhoneReference>() {
    private val options: JsonReader.Options = JsonReader.Options.of("landline", "mobile", "fax")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "landline")

    /**
     * For Any, Moshi yields maps, lists, strings, Double numbers, booleans or null, and it writes
     * each value by its runtime type.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter<Any?>(Any::class.java,
            emptySet(), "fax")

    @Volatile
    private var constructorRef: Constructor<PhoneReference>? = null

    override fun toString(): String {
        return buildString(36) {
            append("GeneratedJsonAdapter(").append("PhoneReference").append(')')
        }
    }

        override fun fromJson(reader: JsonReader): PhoneReference? {
        var landline: String? = null
        var mobile: String? = null
        var fax: Any? = null
        // The bits are landline 0x1, mobile 0x2 and fax 0x4, and -1 starts with all of them set.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    landline = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    mobile = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    fax = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Values of any depth under keys outside the option list are skipped without
                    // error.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 means all three low bits are cleared. For example, an object with only mobile
        // leaves 0xfffffffd, so landline and fax take their defaults of null.
        if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return PhoneReference(
                landline = landline,
                mobile = mobile,
                fax = fax
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<PhoneReference> = this.constructorRef ?:
            PhoneReference::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Any::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                landline,
                mobile,
                fax,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PhoneReference?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("landline")
        nullableStringAdapter.toJson(writer, value_.landline)
        writer.name("mobile")
        nullableStringAdapter.toJson(writer, value_.mobile)
        writer.name("fax")
        // Whether null fields appear in the output depends on the writer's serializeNulls setting.
        nullableAnyAdapter.toJson(writer, value_.fax)
        writer.endObject()
    }
}
