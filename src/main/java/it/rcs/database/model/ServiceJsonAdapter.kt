/*
 * Reads and writes Service as a JSON object with the keys "name" and "url", both handled by one
 * shared nullable string adapter. fromJson clears a bit in a mask for each key it reads. When both
 * keys were read, it calls the Service constructor directly. Otherwise it calls, by reflection,
 * the constructor that takes the mask and fills the missing parameters with Service's defaults.
 * That constructor is looked up once and kept in constructorRef.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ServiceJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Service>() {
  /**
   * selectName returns 0 for "name", 1 for "url" and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "url")

  /**
   * Serves both fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")

  /**
   * Volatile, so a constructor found on one thread is seen by the others; two threads racing only
   * repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Service>? = null

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Service").append(')') }

  override fun fromJson(reader: JsonReader): Service {
    var name: String? = null
    var url: String? = null
    // Bit 0 stands for name and bit 1 for url, cleared when read; starting from -1, reading both
    // leaves 0xfffffffc, that is -4.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          url = nullableStringAdapter.fromJson(reader)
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
    // Example: JSON with only "url" leaves mask0 at -2, so the reflective path runs and name takes
    // Service's default instead of null.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Service(
        name = name,
        url = url
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<Service> = this.constructorRef ?: Service::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The trailing null fills the marker parameter, while mask0 tells the constructor which
    // arguments to replace with defaults.
    return localConstructor.newInstance(
      name,
      url,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: Service?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
