/*
 * Converts Archive to and from a JSON object with the keys "name" and "newspapers", handing each
 * value to an adapter obtained from the Moshi instance at construction. fromJson walks the
 * object's keys, stores each known value and clears that property's bit in a mask. It then builds
 * the Archive directly, or, when a key was absent, through the defaults constructor found by
 * reflection and cached in constructorRef. toJson writes both keys in a fixed order.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ArchiveJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Archive>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "newspapers")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")

  private val nullableListOfNullableNewspaperAdapter: JsonAdapter<List<Newspaper?>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Newspaper::class.java), emptySet(), "newspapers")

  @Volatile
  private var constructorRef: Constructor<Archive>? = null

  /**
   * Capacity 29 is the exact length of "GeneratedJsonAdapter(Archive)": 21 + 7 + 1.
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Archive").append(')') }

  override fun fromJson(reader: JsonReader): Archive {
    var name: String? = null
    var newspapers: List<Newspaper?>? = null
    // Every bit starts set, and a set bit means that parameter takes its default. Example:
    // {"name":"x"} clears 0x1 only, leaving 0xfffffffe.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          newspapers = nullableListOfNullableNewspaperAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when both 0x1 and 0x2 were cleared, that is, both keys appeared, even with a null
    // value.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Archive(
        name = name,
        newspapers = newspapers
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<Archive> = this.constructorRef ?: Archive::class.java.getDeclaredConstructor(String::class.java, List::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      name,
      newspapers,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: Archive?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("newspapers")
    nullableListOfNullableNewspaperAdapter.toJson(writer, value_.newspapers)
    writer.endObject()
  }
}
