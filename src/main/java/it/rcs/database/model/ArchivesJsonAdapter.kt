/*
 * Maps Archives to and from a JSON object with the single key "archives", whose list is read
 * element by element through the Moshi adapter for Archive. fromJson records with one mask bit
 * whether the key appeared, and toJson always writes the key.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ArchivesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Archives>() {
  /**
   * selectName returns the index in this list, so 0 means "archives" and -1 means any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("archives")

  private val nullableListOfNullableArchiveAdapter: JsonAdapter<List<Archive?>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Archive::class.java), emptySet(), "archives")

  @Volatile
  private var constructorRef: Constructor<Archives>? = null

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Archives").append(')') }

  override fun fromJson(reader: JsonReader): Archives {
    var archives: List<Archive?>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A repeated key overwrites the earlier value, and an explicit null still counts as
          // present.
          archives = nullableListOfNullableArchiveAdapter.fromJson(reader)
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
    // 0xfffffffe is -1 with bit 0x1 cleared. On an empty object the mask stays -1, the constructor
    // is looked up once and reused, and archives takes its default null.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Archives(
        archives = archives
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<Archives> = this.constructorRef ?: Archives::class.java.getDeclaredConstructor(List::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      archives,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: Archives?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("archives")
    nullableListOfNullableArchiveAdapter.toJson(writer, value_.archives)
    writer.endObject()
  }
}
