/*
 * Reads and writes SuggestionResult as a JSON object whose only known key, text, holds a list of
 * strings. fromJson skips unknown keys and uses a bit mask to track whether text appeared. If it
 * did, the plain constructor runs; if not, a cached reflective constructor applies the default.
 * toJson always writes the text key.
 */
package it.rcs.database.model.autocomplete

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SuggestionResultJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SuggestionResult>() {
  private val options: JsonReader.Options = JsonReader.Options.of("text")

  private val nullableListOfNullableStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "text")

  @Volatile
  private var constructorRef: Constructor<SuggestionResult>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("SuggestionResult").append(')') }

  override fun fromJson(reader: JsonReader): SuggestionResult {
    var text: List<String>? = null
    // Bit 0 is cleared when text is read, even if its value is null; if text repeats, the last
    // value wins.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          text = nullableListOfNullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"text":["a"]} gives a mask of -2, which equals 1.inv(), so the plain
    // constructor runs; {} leaves -1 and falls through.
    if (mask0 == 1.inv()) {
      return SuggestionResult(
          text = text
      )
    }
    // The trailing int and marker parameters pick the defaulting constructor, which is found once
    // and then cached.
    val localConstructor: Constructor<SuggestionResult> = this.constructorRef ?:
        SuggestionResult::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        text,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: SuggestionResult?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    nullableListOfNullableStringAdapter.toJson(writer, value_.text)
    writer.endObject()
  }
}
