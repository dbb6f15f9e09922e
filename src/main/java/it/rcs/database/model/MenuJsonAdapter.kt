/*
 * Converts Menu objects to and from JSON objects with the keys name, label, id and items, handing
 * each value to a typed adapter taken from Moshi at construction. fromJson keeps each known value
 * in a local and clears one bit of mask0 for each key it reads. If all four keys were seen it
 * calls the Menu constructor directly; otherwise it calls the defaults constructor, found by
 * reflection and cached in constructorRef. toJson writes the four keys back in a fixed order.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MenuJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Menu>() {
  /**
   * selectName returns the index of a matched key in this list, so this order fixes the branch
   * numbers 0 to 3 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "label", "id", "items")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "label")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id")

  private val nullableListOfNullableItemAdapter: JsonAdapter<List<Item?>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Item::class.java), emptySet(),
      "items")

  @Volatile
  private var constructorRef: Constructor<Menu>? = null

  override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("Menu").append(')') }

  override fun fromJson(reader: JsonReader): Menu {
    var name: String? = null
    var label: String? = null
    var id: Int? = null
    var items: List<Item?>? = null
    // Starts with all bits set; reading name clears bit 1, label clears 2, id clears 4 and items
    // clears 8.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          name = stringAdapter.fromJson(reader)
          // A present but null name is rejected here, while the other three keys accept JSON null.
          if (name == null) {
            throw Util.unexpectedNull("name", "name", reader)
          }
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          label = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          id = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          items = nullableListOfNullableItemAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
      }
    }
    reader.endObject()
    // Example: JSON with only name and id gives mask0 = 0xfffffffa, so this test fails and the
    // still-set label and items bits tell the defaults constructor to use their defaults.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Menu(
        name = name!!,
        label = label,
        id = id,
        items = items as MutableList<Item>?
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Menu> = this.constructorRef ?:
          Menu::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaObjectType, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing null fills the constructor's marker parameter.
      return localConstructor.newInstance(
        name,
        label,
        id,
        items,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Menu?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value_.label)
    writer.name("id")
    nullableIntAdapter.toJson(writer, value_.id)
    writer.name("items")
    nullableListOfNullableItemAdapter.toJson(writer, value_.items)
    writer.endObject()
  }
}
