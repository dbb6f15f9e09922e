/*
 * Converts ErrorList values to and from JSON objects with the keys errorCode and errorDescription,
 * both read and written through one nullable String adapter. Reading records which keys appeared
 * in a bitmask. When both keys appear, the public constructor is called. Otherwise a reflected
 * defaults constructor is looked up once, cached, and called with that mask, so missing properties
 * take their declared defaults.
 */
package it.rcs.restapi.data.runa.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ErrorListJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ErrorList>() {
  /**
   * Key order fixes the indexes selectName returns: 0 for errorCode, 1 for errorDescription and -1
   * for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("errorCode", "errorDescription")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "errorCode")

  @Volatile
  private var constructorRef: Constructor<ErrorList>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("ErrorList").append(')') }

  override fun fromJson(reader: JsonReader): ErrorList {
    var errorCode: String? = null
    var errorDescription: String? = null
    // Starts with every bit set, and each key found clears its own bit. Both keys give -4 (bits 0
    // and 1 cleared), while only errorCode gives -2, leaving bit 1 set so the constructor defaults
    // errorDescription.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          errorCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x0001.inv()
        }
        1 -> {
          errorDescription = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x0002.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == -4) {
      return ErrorList(
        errorCode = errorCode,
        errorDescription = errorDescription
      )
    }
    val localConstructor: Constructor<ErrorList> = this.constructorRef ?:
        ErrorList::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
      errorCode,
      errorDescription,
      mask0,
      /* DefaultConstructorMarker */ null
    )
  }

  override fun toJson(writer: JsonWriter, value_: ErrorList?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("errorCode")
    nullableStringAdapter.toJson(writer, value_.errorCode)
    writer.name("errorDescription")
    nullableStringAdapter.toJson(writer, value_.errorDescription)
    writer.endObject()
  }
}
