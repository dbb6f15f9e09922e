/*
 * Converts SavedItem to and from a JSON object with eleven keys. newspaper, edition and issue have
 * no default, so they get no mask bit and fail with Util.missingProperty when absent. downloaded,
 * progress and primaryCode are non-null with defaults and reject an explicit JSON null through
 * Util.unexpectedNull. fromJson builds the item directly only when all eight defaulted keys
 * appeared; otherwise the reflected defaults constructor fills in the rest, which is how
 * primaryCode gets derived from the other fields. toJson writes all eleven keys.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SavedItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SavedItem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("downloaded", "newspaper", "edition", "issue", "image", "description", "date", "type", "page", "progress", "primaryCode")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "downloaded")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "newspaper")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "image")

  /**
   * Int::class.java is the primitive int class, unlike Int::class.javaObjectType, so this adapter
   * is for non-null values.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "progress")

  @Volatile
  private var constructorRef: Constructor<SavedItem>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("SavedItem").append(')') }

  override fun fromJson(reader: JsonReader): SavedItem {
    // downloaded and progress start at their defaults rather than null so the reflective call can
    // pass them as primitives when their keys are absent; the set mask bit then makes the
    // constructor use its own default anyway.
    var downloaded: Boolean? = false
    var newspaper: String? = null
    var edition: String? = null
    var issue: String? = null
    var image: String? = null
    var description: String? = null
    var date: String? = null
    var type: String? = null
    var page: String? = null
    var progress: Int? = 0
    var primaryCode: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          downloaded = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("downloaded", "downloaded", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          // No mask bit is cleared because this parameter has no default; its presence is checked
          // after the loop by the null test instead.
          newspaper = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("newspaper", "newspaper", reader)
        }
        2 -> {
          edition = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("edition", "edition", reader)
        }
        3 -> {
          issue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("issue", "issue", reader)
        }
        4 -> {
          image = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          date = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          type = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          page = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          progress = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("progress", "progress", reader)
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          // A stored primaryCode is taken as given and is not checked against the other fields.
          primaryCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("primaryCode", "primaryCode", reader)
          mask0 = mask0 and 0x400.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffff80e is -1 with 0x1 and 0x10 through 0x400 cleared; bits 0x2, 0x4 and 0x8 stay set
    // because the three required fields never touch the mask. The casts below hold because each
    // bit is cleared only after a non-null value was stored.
    if (mask0 == 0xfffff80e.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SavedItem(
        downloaded = downloaded as Boolean,
        newspaper = newspaper ?: throw Util.missingProperty("newspaper", "newspaper", reader),
        edition = edition ?: throw Util.missingProperty("edition", "edition", reader),
        issue = issue ?: throw Util.missingProperty("issue", "issue", reader),
        image = image,
        description = description,
        date = date,
        type = type,
        page = page,
        progress = progress as Int,
        primaryCode = primaryCode as String
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<SavedItem> = this.constructorRef ?: SavedItem::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Worked case: {"newspaper":"a","edition":"b","issue":"c"} leaves mask0 at -1, so every
    // defaulted parameter uses its default, and primaryCode becomes "a-b-c-0" because page is
    // null. With "page":"5" added, bit 0x100 is cleared and primaryCode becomes "a-b-c-5". An
    // absent required field throws here, checked in the order newspaper, edition, issue.
    return localConstructor.newInstance(
      downloaded,
      newspaper ?: throw Util.missingProperty("newspaper", "newspaper", reader),
      edition ?: throw Util.missingProperty("edition", "edition", reader),
      issue ?: throw Util.missingProperty("issue", "issue", reader),
      image,
      description,
      date,
      type,
      page,
      progress,
      primaryCode,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: SavedItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("downloaded")
    booleanAdapter.toJson(writer, value_.downloaded)
    writer.name("newspaper")
    stringAdapter.toJson(writer, value_.newspaper)
    writer.name("edition")
    stringAdapter.toJson(writer, value_.edition)
    writer.name("issue")
    stringAdapter.toJson(writer, value_.issue)
    writer.name("image")
    nullableStringAdapter.toJson(writer, value_.image)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("date")
    nullableStringAdapter.toJson(writer, value_.date)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("page")
    nullableStringAdapter.toJson(writer, value_.page)
    writer.name("progress")
    intAdapter.toJson(writer, value_.progress)
    writer.name("primaryCode")
    stringAdapter.toJson(writer, value_.primaryCode)
    writer.endObject()
  }
}
