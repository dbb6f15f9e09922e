/*
 * Maps PersonalArchive to and from a JSON object whose "saved_items" key holds the savedItems
 * list, each element converted by the Moshi adapter for SavedItem. fromJson skips other keys and
 * picks the direct or reflective constructor from one mask bit; toJson requires a non-null value.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PersonalArchiveJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PersonalArchive>() {
  private val options: JsonReader.Options = JsonReader.Options.of("saved_items")

  /**
   * An exception thrown while reading any element propagates out of fromJson, and no partial list
   * is kept.
   */
  private val nullableListOfSavedItemAdapter: JsonAdapter<List<SavedItem>?> = moshi.adapter(Types.newParameterizedType(List::class.java, SavedItem::class.java), emptySet(), "savedItems")

  @Volatile
  private var constructorRef: Constructor<PersonalArchive>? = null

  /**
   * 37 = 21 + 15 + 1, the length of "GeneratedJsonAdapter(PersonalArchive)".
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("PersonalArchive").append(')') }

  override fun fromJson(reader: JsonReader): PersonalArchive {
    var savedItems: List<SavedItem>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          savedItems = nullableListOfSavedItemAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only an object containing "saved_items" clears bit 0x1 to reach 0xfffffffe; an empty object
    // keeps -1, and savedItems falls back to null through the reflective path.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PersonalArchive(
        savedItems = savedItems
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<PersonalArchive> = this.constructorRef ?: PersonalArchive::class.java.getDeclaredConstructor(List::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      savedItems,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: PersonalArchive?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("saved_items")
    nullableListOfSavedItemAdapter.toJson(writer, value_.savedItems)
    writer.endObject()
  }
}
