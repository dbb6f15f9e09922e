/*
 * Converts Menus to and from a JSON object whose only recognised key is menus, handing the list to
 * a list-of-Menu adapter taken from Moshi. fromJson records in mask0 whether the key was seen. It
 * builds Menus directly when the key was seen, and otherwise through the reflective defaults
 * constructor cached in constructorRef.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MenusJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Menus>() {
  private val options: JsonReader.Options = JsonReader.Options.of("menus")

  private val nullableListOfNullableMenuAdapter: JsonAdapter<List<Menu?>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Menu::class.java), emptySet(),
      "menus")

  @Volatile
  private var constructorRef: Constructor<Menus>? = null

  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Menus").append(')') }

  override fun fromJson(reader: JsonReader): Menus {
    var menus: List<Menu?>? = null
    // Bit 1 stays set until menus is read; a JSON null value for menus still counts as present.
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
          menus = nullableListOfNullableMenuAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
      }
    }
    reader.endObject()
    // Example: an empty object {} leaves mask0 at -1, so the defaults constructor runs and menus
    // gets its declared default of null.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Menus(
        menus = menus
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Menus> = this.constructorRef ?:
          Menus::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
        menus,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Menus?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("menus")
    // The name is always passed to the writer, even when the list is null.
    nullableListOfNullableMenuAdapter.toJson(writer, value_.menus)
    writer.endObject()
  }
}
