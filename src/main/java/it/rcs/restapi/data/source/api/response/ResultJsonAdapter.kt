/*
 * Reads and writes a Result as a JSON object with keys "code", "msg" and "data". One String
 * adapter serves both text fields, and the adapter Moshi supplies for T serves the payload. While
 * reading, present keys are tracked in a bitmask that picks either the primary constructor or a
 * cached default-argument constructor.
 */
package it.rcs.restapi.data.source.api.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

class ResultJsonAdapter<T>(
moshi: Moshi,
types: Array<out Type>,
) : JsonAdapter<Result<T>>() {
    init {
        // types[0] is used as the type of data, so exactly one type argument must be given.
        require(types.size == 1) { "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}" }
    }

    private val options: JsonReader.Options = JsonReader.Options.of("code", "msg", "data")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "code")

    private val nullableTNullableAnyAdapter: JsonAdapter<T?> =
        moshi.adapter(types[0], emptySet(), "data")

    /**
     * Cached reflective constructor; volatile so a stored value is visible across threads.
     */
    @Volatile
    private var constructorRef: Constructor<Result<T>>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Result)"

    override fun fromJson(reader: JsonReader): Result<T> {
        var result0: String? = null
        var result1: String? = null
        var result2: T? = null
        // Starts with every bit set; reading code, msg and data clears bits 1, 2 and 4, leaving -8
        // when all three appear.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys are matched by index into options; a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    result0 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    result1 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    result2 = nullableTNullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every property was present: no defaults needed, use the primary constructor.
        return if (mask0 == -8) {
            Result<T>(
                code = result0,
                msg = result1,
                data = result2
            )
        } else {
            // Parameters follow Kotlin's default-argument constructor: the fields, then the mask,
            // then the marker; data is Any because T is erased.
            val localConstructor: Constructor<Result<T>> = this.constructorRef ?:
                    (Result::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    Any::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    as Constructor<Result<T>>).also {
                    this.constructorRef = it }
            // With only "code" read the mask is -2, so msg and data take their null defaults; the
            // marker argument is passed as null.
            localConstructor.newInstance(
                result0,
                result1,
                result2,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Result<T>?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        nullableStringAdapter.toJson(writer, value_.code)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("data")
        nullableTNullableAnyAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
