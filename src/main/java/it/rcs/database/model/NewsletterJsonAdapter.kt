/*
 * Converts Newsletter to and from a JSON object with the keys description, id, isActive and name,
 * and one shared nullable string adapter from Moshi parses all four. fromJson skips unknown keys
 * and clears a bit in mask0 for each known key it reads. When all four keys were seen it calls the
 * constructor directly; otherwise it invokes the defaults constructor, found by reflection on
 * first use and cached in constructorRef. toJson writes the four keys in the same fixed order.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class NewsletterJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Newsletter>() {
  /**
   * The position of each key here is the index selectName returns, which matches branches 0 to 3
   * below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("description", "id", "isActive",
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "description")

  @Volatile
  private var constructorRef: Constructor<Newsletter>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("Newsletter").append(')') }

  override fun fromJson(reader: JsonReader): Newsletter {
    var description: String? = null
    var id: String? = null
    var isActive: String? = null
    var name: String? = null
    // Each key clears its own bit: description 1, id 2, isActive 4, name 8. No key is required,
    // and all four accept JSON null.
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
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          isActive = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
      }
    }
    reader.endObject()
    // Example: {"id":"7"} gives mask0 = 0xfffffffd, so the reflective path runs and the other
    // three fields take their null defaults.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Newsletter(
        description = description,
        id = id,
        isActive = isActive,
        name = name
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Newsletter> = this.constructorRef ?:
          Newsletter::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // mask0 fills the int slot and null fills the marker slot after the four values.
      return localConstructor.newInstance(
        description,
        id,
        isActive,
        name,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Newsletter?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("isActive")
    nullableStringAdapter.toJson(writer, value_.isActive)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
