/*
 * Converts Issue to and from JSON with per-type delegate adapters. fromJson matches each key to an
 * index through options, stores the value in a local and clears that key's bit in mask0 for the
 * twelve constructor properties. Afterwards it calls the plain constructor when every bit was
 * cleared; otherwise it calls the Kotlin defaults constructor, looked up once by reflection and
 * cached in constructorRef, so absent keys take their declared defaults. It sets issue last,
 * because issue is not a constructor parameter. toJson writes all thirteen keys in a fixed order.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class IssueJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Issue>() {
  /**
   * The position of each name is the index that selectName returns and the when branches in
   * fromJson test, so reordering this list shifts every branch; unknown names return -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("description", "version",
      "cover_low", "cover_low_2x", "cover_high", "cover_high_2x", "cover_width",
      "cover_height", "dttm", "position", "reference_dttm", "is_preview", "issue")

  /**
   * Shared by all six nullable String properties; for a JSON null it returns null without failing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "issueDescription")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "version")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "coverWidth")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "position")

  /**
   * Non-null type, so a JSON null for is_preview comes back as null and is turned into an
   * exception in fromJson.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "is_preview")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "issue")

  /**
   * Volatile so that a constructor found on one thread is visible to others; two threads that race
   * may each look it up, and both then store the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<Issue>? = null

  /**
   * The capacity of 27 is the length of the fixed text "GeneratedJsonAdapter(Issue)".
   */
  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Issue").append(')') }

  override fun fromJson(reader: JsonReader): Issue {
    var issueDescription: String? = null
    var version: Long? = null
    var coverLow: String? = null
    var coverLow2x: String? = null
    var coverHigh: String? = null
    var coverHigh2x: String? = null
    var coverWidth: Double? = null
    var coverHeight: Double? = null
    var dttm: String? = null
    var position: Int? = null
    var referenceDttm: String? = null
    var is_preview: Boolean = false
    var issue: String? = null
    // Bits 0 to 11 stand for the constructor parameters in declaration order; all start set, and a
    // bit is cleared once its key is read, even when the value read is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          issueDescription = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          version = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          coverLow = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          coverLow2x = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          coverHigh = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          coverHigh2x = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          coverWidth = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          coverHeight = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          dttm = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          position = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          referenceDttm = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
          // An explicit null is rejected rather than falling back to the false default, which only
          // applies when the key is missing.
          is_preview = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_preview",
              "is_preview", reader)
          mask0 = mask0 and (1 shl 11).inv()
        }
        // No mask bit is cleared because issue is not passed to the constructor; an explicit null
        // fails here.
        12 -> issue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("issue", "issue",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue skips the whole value, including any nested objects or arrays.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result: Issue
    // All twelve constructor values were present, so no defaults are needed
    if (mask0 == -4096) {
      result = Issue(issueDescription, version, coverLow, coverLow2x, coverHigh, coverHigh2x,
          coverWidth, coverHeight, dttm, position, referenceDttm, is_preview)
    } else {
      // Example: if only "version" is missing, bit 1 stays set and mask0 is -4094, so the defaults
      // constructor applies version's default of null.
      var localConstructorRef = constructorRef
      if (localConstructorRef == null) {
        // The parameter list is the twelve property types plus the Int bitmask and the marker type
        // that Kotlin's synthetic defaults constructor takes.
        localConstructorRef =
            Issue::class.java.getDeclaredConstructor(String::class.java, Long::class.javaObjectType,
            String::class.java, String::class.java, String::class.java, String::class.java,
            Double::class.javaObjectType, Double::class.javaObjectType, String::class.java,
            Int::class.javaObjectType, String::class.java, Boolean::class.java, Int::class.java,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = localConstructorRef
      }
      // Null is passed for the marker parameter, and mask0 tells the constructor which arguments
      // to replace with defaults.
      result = localConstructorRef!!.newInstance(
      issueDescription,
      version,
      coverLow,
      coverLow2x,
      coverHigh,
      coverHigh2x,
      coverWidth,
      coverHeight,
      dttm,
      position,
      referenceDttm,
      is_preview,
      mask0,
      null
      )
    }
    // Keeps the "" initializer when the key was absent instead of writing null into a non-null
    // property.
    result.issue = issue ?: result.issue
    return result
  }

  override fun toJson(writer: JsonWriter, value_: Issue?) {
    if (value_ == null) {
      // This adapter does not accept a null Issue; nullable writing must go through nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null property values are handed to the writer, and Moshi's writer leaves out a null-valued
    // name unless serializeNulls is enabled.
    writer.beginObject()
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.issueDescription)
    writer.name("version")
    nullableLongAdapter.toJson(writer, value_.version)
    writer.name("cover_low")
    nullableStringAdapter.toJson(writer, value_.coverLow)
    writer.name("cover_low_2x")
    nullableStringAdapter.toJson(writer, value_.coverLow2x)
    writer.name("cover_high")
    nullableStringAdapter.toJson(writer, value_.coverHigh)
    writer.name("cover_high_2x")
    nullableStringAdapter.toJson(writer, value_.coverHigh2x)
    writer.name("cover_width")
    nullableDoubleAdapter.toJson(writer, value_.coverWidth)
    writer.name("cover_height")
    nullableDoubleAdapter.toJson(writer, value_.coverHeight)
    writer.name("dttm")
    nullableStringAdapter.toJson(writer, value_.dttm)
    writer.name("position")
    nullableIntAdapter.toJson(writer, value_.position)
    writer.name("reference_dttm")
    nullableStringAdapter.toJson(writer, value_.referenceDttm)
    writer.name("is_preview")
    // The @Transient fields and fk_ fields are never written, so they do not survive a round trip
    // through JSON.
    booleanAdapter.toJson(writer, value_.is_preview)
    writer.name("issue")
    stringAdapter.toJson(writer, value_.issue)
    writer.endObject()
  }
}
