/*
 * Reads and writes a CallResponse as a JSON object with keys "status" and "result". The string
 * goes through a String adapter and the result through the adapter Moshi supplies for Result of
 * the single type argument. While reading, a bitmask records which keys appeared, and the object
 * is then built either directly or through a cached default-argument constructor.
 */
package it.rcs.restapi.data.source.api.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

class CallResponseJsonAdapter<T>(
	moshi: Moshi,
	types: Array<out Type>
) : JsonAdapter<CallResponse<T>>() {
	init {
		// types[0] sets the type parameter of Result, so exactly one type argument must be given.
		require(types.size == 1) { "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}" }
    }

	private val options: JsonReader.Options = JsonReader.Options.of("status", "result")

	private val nullableStringAdapter: JsonAdapter<String?> =
		moshi.adapter(String::class.java, emptySet(), "status")

	/**
	 * Parameterized with types[0], so Moshi resolves a Result adapter whose data matches T.
	 */
	private val nullableResultOfTNullableAnyAdapter: JsonAdapter<Result<T>?> =
		moshi.adapter(Types.newParameterizedType(Result::class.java, types[0]),
            emptySet(), "result")

	/**
	 * Found on the first partial object and reused; volatile so other threads see it.
	 */
	@Volatile
	private var constructorRef: Constructor<CallResponse<T>>? = null

	override fun toString(): String = "GeneratedJsonAdapter(CallResponse)"

	override fun fromJson(reader: JsonReader): CallResponse<T> {
		var result0: String? = null
		var result1: Result<T>? = null
		// All bits start set and each key read clears its own bit, so -1 & ~1 & ~2 = -4 means both
		// keys appeared.
		var mask0 = -1
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					result0 = nullableStringAdapter.fromJson(reader)
					mask0 = mask0 and 0x00000001.inv()
				}
				1 -> {
					result1 = nullableResultOfTNullableAnyAdapter.fromJson(reader)
					mask0 = mask0 and 0x00000002.inv()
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
		return if (mask0 == -4) {
			CallResponse<T>(
				status = result0,
				result = result1
			)
		} else {
			// Kotlin's default-argument constructor uses set bits in its int parameter to pick the
			// properties that take defaults. For example, reading only "status" gives a mask of
			// -2, so result defaults to null.
			val localConstructor: Constructor<CallResponse<T>> = this.constructorRef ?:
					(CallResponse::class.java.getDeclaredConstructor(String::class.java,
					Result::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
					as Constructor<CallResponse<T>>).also {
						this.constructorRef = it }
			localConstructor.newInstance(
				result0,
				result1,
				mask0,
				null
			)
		}
	}

	override fun toJson(writer: JsonWriter, value_: CallResponse<T>?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("status")
		nullableStringAdapter.toJson(writer, value_.status)
		writer.name("result")
		nullableResultOfTNullableAnyAdapter.toJson(writer, value_.result)
		writer.endObject()
	}
}
