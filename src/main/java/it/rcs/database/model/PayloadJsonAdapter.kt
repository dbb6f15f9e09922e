/*
 * Converts Payload to and from a JSON object with six string keys, from "newspaper" to "urlzip",
 * all read and written by one nullable String adapter. fromJson tracks with a six-bit mask which
 * keys appeared. When all six did, it calls the Payload constructor directly; otherwise it invokes
 * the defaults constructor, looked up by reflection once and kept in constructorRef. toJson writes
 * every key in options order.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PayloadJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Payload>() {
  private val options: JsonReader.Options = JsonReader.Options.of("newspaper", "edition", "issue", "page", "url", "urlzip")

  /**
   * Shared by all six fields; the "newspaper" label only names it.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "newspaper")

  @Volatile
  private var constructorRef: Constructor<Payload>? = null

  /**
   * 29 = 21 + 7 + 1 characters of "GeneratedJsonAdapter(Payload)".
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Payload").append(')') }

  override fun fromJson(reader: JsonReader): Payload {
    var newspaper: String? = null
    var edition: String? = null
    var issue: String? = null
    var page: String? = null
    var url: String? = null
    var urlzip: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          newspaper = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          edition = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          issue = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          page = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          urlzip = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc0 is -1 with bits 0x1 to 0x20 cleared. Example: {"url":"u"} clears only 0x10,
    // giving 0xffffffef, so the reflective path runs and the other five fields take their default
    // of null.
    if (mask0 == 0xffffffc0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Payload(
        newspaper = newspaper,
        edition = edition,
        issue = issue,
        page = page,
        url = url,
        urlzip = urlzip
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<Payload> = this.constructorRef ?: Payload::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Argument order must match getDeclaredConstructor's types: six Strings, then the mask as a
    // primitive int, then null for the marker.
    return localConstructor.newInstance(
      newspaper,
      edition,
      issue,
      page,
      url,
      urlzip,
      mask0,
      null
    )
  }

  /**
   * A null property is handed to the writer as a null value; whether its name still appears in the
   * output depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: Payload?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("newspaper")
    nullableStringAdapter.toJson(writer, value_.newspaper)
    writer.name("edition")
    nullableStringAdapter.toJson(writer, value_.edition)
    writer.name("issue")
    nullableStringAdapter.toJson(writer, value_.issue)
    writer.name("page")
    nullableStringAdapter.toJson(writer, value_.page)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("urlzip")
    nullableStringAdapter.toJson(writer, value_.urlzip)
    writer.endObject()
  }
}
