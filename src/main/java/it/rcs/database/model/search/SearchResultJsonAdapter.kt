/*
 * Converts SearchResult to and from JSON with Moshi, handing the data member to whatever adapter
 * Moshi supplies for Data. fromJson records in a bit mask which of the two keys appeared. It
 * builds the result directly when both keys are present, and otherwise through a cached reflective
 * constructor that applies the class defaults. toJson always writes both keys.
 */
package it.rcs.database.model.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchResultJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SearchResult>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data", "success")

  private val nullableDataAdapter: JsonAdapter<Data?> = moshi.adapter(Data::class.java, emptySet(),
      "data")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

  @Volatile
  private var constructorRef: Constructor<SearchResult>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("SearchResult").append(')') }

  override fun fromJson(reader: JsonReader): SearchResult {
    var result0: Data? = null
    var result1: Boolean? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // data
          result0 = nullableDataAdapter.fromJson(reader)
          // Bit 0 marks data as read and bit 1 marks success; bits for unread keys stay set.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // success
          result1 = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both low bits are clear only when both keys appeared. For {"success":true} only bit 1 is
    // cleared, so mask0 ends as 0xfffffffd and the reflective path supplies data's default.
    return if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      SearchResult(
        data = result0,
        success = result1
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<SearchResult> = this.constructorRef ?:
          SearchResult::class.java.getDeclaredConstructor(Data::class.java, Boolean::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it }
      // The mask selects which arguments take their declared defaults, and the trailing null fills
      // the marker parameter.
      localConstructor.newInstance(result0, result1, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: SearchResult?) {
    // A null value is rejected rather than written as JSON null; nullSafe() is the wrapper that
    // handles null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    nullableDataAdapter.toJson(writer, value_.data)
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value_.success)
    writer.endObject()
  }
}
