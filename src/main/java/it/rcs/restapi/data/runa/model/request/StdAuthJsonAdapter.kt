/*
 * Maps StdAuth to and from a JSON object with "username" and "password" keys using Moshi. fromJson
 * records in a bit mask which keys it read. When both keys were read, it calls the plain
 * constructor. Otherwise it calls the Kotlin defaults constructor, which it looks up by reflection
 * once and keeps in constructorRef. toJson always writes both keys in the same order.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StdAuthJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StdAuth>() {
  /**
   * selectName returns 0 for "username", 1 for "password" and -1 for any other key, which the when
   * branches below rely on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("username", "password")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "username")

  /**
   * Left null until the first object with a missing key needs it. Volatile, so a reference stored
   * by one thread is seen by others.
   */
  @Volatile
  private var constructorRef: Constructor<StdAuth>? = null

  /**
   * The capacity of 29 is the exact length of "GeneratedJsonAdapter(StdAuth)": 21 + 7 + 1.
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("StdAuth").append(')') }

  override fun fromJson(reader: JsonReader): StdAuth {
    var username: String? = null
    var password: String? = null
    // Starts with all bits set, and each key read clears its bit. An explicit JSON null still
    // counts as read, and a repeated key overwrites the earlier value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          username = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1).inv()
        }
        1 -> {
          password = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means bits 0 and 1 are both cleared. For {"username":"a"} the mask is 0xfffffffe,
    // so the reflective path runs.
    if (mask0 == 0xfffffffc.toInt()) {
      return StdAuth(
        username = username,
        password = password,
      )
    } else {
      val localConstructor: Constructor<StdAuth> = this.constructorRef ?:
          StdAuth::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      return localConstructor.newInstance(
          username,
          password,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: StdAuth?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("username")
    nullableStringAdapter.toJson(writer, value_.username)
    writer.name("password")
    nullableStringAdapter.toJson(writer, value_.password)
    writer.endObject()
  }
}
