/*
 * Converts UserDevices to and from a JSON object with the keys can_reset, latest_reset,
 * associated_devices and max_devices. fromJson accepts the keys in any order and skips unknown
 * ones. It records each key it reads in a bit mask, then calls either the plain constructor or a
 * cached reflective one that fills absent fields with their defaults. toJson writes all four keys
 * in a fixed order.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserDevicesJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserDevices>() {
  /**
   * selectName returns the index of a name in this list, so the order here must match branches 0
   * to 3 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("can_reset", "latest_reset",
      "associated_devices", "max_devices")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "canReset")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "latestReset")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "associatedDevices")

  @Volatile
  private var constructorRef: Constructor<UserDevices>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("UserDevices").append(')') }

  override fun fromJson(reader: JsonReader): UserDevices {
    var canReset: Boolean? = null
    var latestReset: String? = null
    var associatedDevices: Int? = null
    var maxDevices: Int? = null
    // All bits start set, and reading the key with index n clears bit n, so a bit that stays set
    // marks an absent key. An explicit JSON null still clears its bit, and a repeated key keeps
    // its last value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          canReset = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          latestReset = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          associatedDevices = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          maxDevices = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, if only can_reset and max_devices are present, the mask is 0xfffffff6; that
    // fails this test and takes the reflective path.
    if (mask0 == 0xfffffff0.toInt()) {
      return UserDevices(
          canReset = canReset,
          latestReset = latestReset,
          associatedDevices = associatedDevices,
          maxDevices = maxDevices
      )
    }
    // The trailing int mask and marker parameters select Kotlin's defaulting constructor, which is
    // looked up once and kept in the @Volatile field.
    val localConstructor: Constructor<UserDevices> = this.constructorRef ?:
        UserDevices::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
        String::class.java, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        canReset,
        latestReset,
        associatedDevices,
        maxDevices,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserDevices?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Each key is written even when its value is null; whether the null actually appears depends
    // on the writer's serializeNulls setting.
    writer.name("can_reset")
    nullableBooleanAdapter.toJson(writer, value_.canReset)
    writer.name("latest_reset")
    nullableStringAdapter.toJson(writer, value_.latestReset)
    writer.name("associated_devices")
    nullableIntAdapter.toJson(writer, value_.associatedDevices)
    writer.name("max_devices")
    nullableIntAdapter.toJson(writer, value_.maxDevices)
    writer.endObject()
  }
}
