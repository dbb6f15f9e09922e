/*
 * Moshi adapter converting Resource objects to and from JSON objects with status, data and message
 * keys. It resolves the data adapter from the single type argument given at construction, reads
 * fields in any order while skipping unknown keys and tracking which optional ones appeared, and
 * writes the three properties in a fixed order. When an optional field is absent, it builds the
 * object through Resource's default-argument constructor, found reflectively once and cached.
 */
package it.rcs.restapi.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import it.rcs.utility.extensions.Status
import java.lang.reflect.Constructor
import java.lang.reflect.Type

class ResourceJsonAdapter<ResultType>(moshi: Moshi, types: Array<out Type>) : JsonAdapter<Resource<ResultType>>() {
    init {
        // Resource has one type parameter, so exactly one Type argument is required to pick the
        // data adapter.
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [ResultType], " +
                    "but received ${types.size}"
        }
    }

    /**
     * Option indices 0, 1 and 2 match the cases in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "status", "data", "message"
    )

    private val statusAdapter: JsonAdapter<Status> = moshi.adapter(Status::class.java, setOf(), "status")

    private val nullableResultTypeNullableAnyAdapter: JsonAdapter<ResultType?> =
        moshi.adapter(types[0], setOf(), "data")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "message")

    /**
     * Volatile so a constructor cached by one thread is seen by others; a race only repeats the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Resource<ResultType>>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Resource").append(')')
    }

    override fun fromJson(reader: JsonReader): Resource<ResultType>? {
        var statusParam: Status? = null
        var dataParam: ResultType? = null
        var messageParam: String? = null
        // Each bit starts set; reading data clears bit 1 and reading message clears bit 2, so -1
        // becomes 0xfffffff9 only when both appeared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null status is rejected immediately rather than deferred to the
                    // missing-property check.
                    statusParam = statusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                        "status", reader)
                }
                1 -> {
                    dataParam = nullableResultTypeNullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    messageParam = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // Both optional fields were present, so the primary constructor can be called directly.
        if (mask0 == 0xfffffff9.toInt()) {
            return Resource(
                status = statusParam ?: throw Util.missingProperty("status", "status", reader),
                data = dataParam,
                message = messageParam
            )
        }
        val localConstructor: Constructor<Resource<ResultType>> = this.constructorRef ?:
        @Suppress("UNCHECKED_CAST")
        (Resource::class.java.getDeclaredConstructor(Status::class.java,
            Any::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it as Constructor<Resource<ResultType>> } as Constructor<Resource<ResultType>>)
        // Bits still set in the mask tell the constructor which parameters take their declared
        // defaults; the trailing null fills the marker parameter.
        return localConstructor.newInstance(
            statusParam ?: throw Util.missingProperty("status", "status", reader),
            dataParam,
            messageParam,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: Resource<ResultType>?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("status")
        statusAdapter.toJson(writer, value_.status)

        writer.name("data")
        nullableResultTypeNullableAnyAdapter.toJson(writer, value_.data)

        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)

        writer.endObject()
    }
}
