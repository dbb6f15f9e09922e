/*
 * Moshi adapter that maps Error to and from JSON. Reading matches keys by index against a fixed
 * option list and records each field seen in a bitmask. When all three keys are present it calls
 * the primary constructor. Otherwise it calls the cached synthetic defaults constructor, so absent
 * fields take their declared defaults. Writing emits all three names in a fixed order.
 */
package it.rcs.restapi.data.runa.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ErrorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Error>() {
  /**
   * The index of each name here must match the `when` branches 0, 1 and 2 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("errorCode", "errorDescription",
      "errorList")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "errorCode")

  private val nullableListOfNullableErrorListAdapter: JsonAdapter<List<ErrorList>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ErrorList::class.java), emptySet(),
      "errorList")

  @Volatile
  private var constructorRef: Constructor<Error>? = null

  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Error").append(')') }

  override fun fromJson(reader: JsonReader): Error {
    var errorCode: String? = null
    var errorDescription: String? = null
    var errorList: List<ErrorList>? = null
    // All bits start set, and reading a field clears its bit: bit 1 is errorCode, bit 2 is
    // errorDescription and bit 4 is errorList.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          errorCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          errorDescription = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          errorList = nullableListOfNullableErrorListAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means the three low bits are cleared, so every key appeared. With only errorCode
    // present, the mask is 0xfffffffe, and the else branch runs with bits 2 and 4 still set.
    if (mask0 == 0xfffffff8.toInt()) {
      return Error(
          errorCode = errorCode,
          errorDescription = errorDescription,
          errorList = errorList
      )
    } else {
      // The reflective constructor takes the three fields, the mask and a marker. It is looked up
      // once and cached in a volatile field; concurrent first calls may each look it up, and the
      // last write is kept.
      val localConstructor: Constructor<Error> = this.constructorRef ?:
          Error::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          errorCode,
          errorDescription,
          errorList,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: Error?) {
    if (value == null) {
      // A null top-level value is rejected; a nullSafe() wrapper is needed to write null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("errorCode")
    nullableStringAdapter.toJson(writer, value.errorCode)
    writer.name("errorDescription")
    nullableStringAdapter.toJson(writer, value.errorDescription)
    writer.name("errorList")
    nullableListOfNullableErrorListAdapter.toJson(writer, value.errorList)
    writer.endObject()
  }
}
