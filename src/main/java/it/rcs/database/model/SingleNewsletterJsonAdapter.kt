/*
 * Reads and writes SingleNewsletter as a JSON object with the keys "code" and "errorMessage",
 * handing each value to Moshi's nullable Int and String adapters. fromJson collects the values
 * into locals and records in a bit mask which keys appeared. It then calls the two-argument
 * constructor directly when both appeared. Otherwise it calls, by reflection, the Kotlin
 * constructor that fills in defaults, passing the mask. That constructor is looked up on first
 * need and cached in a volatile field. toJson always writes both keys in the same fixed order.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SingleNewsletterJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SingleNewsletter>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "errorMessage")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "code")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "errorMessage")

  @Volatile
  private var constructorRef: Constructor<SingleNewsletter>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("SingleNewsletter").append(')') }

  override fun fromJson(reader: JsonReader): SingleNewsletter {
    var localCode: Int? = null
    var localErrorMessage: String? = null
    // mask0 starts with all bits set. Bit 0 is cleared when "code" is read and bit 1 when
    // "errorMessage" is read, so a key whose JSON value is null still counts as present.
    var `mask0`: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          localCode = nullableIntAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x1.inv()
        }
        1 -> {
          localErrorMessage = nullableStringAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc is -1 with the low two bits cleared, meaning both keys were seen. For example,
    // JSON with only "code" leaves mask0 at 0xfffffffe and takes the reflective path below.
    if (`mask0` == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SingleNewsletter(
        localCode,
        localErrorMessage)
    }
    // A race between first calls only repeats the lookup, because every thread stores an
    // equivalent constructor.
    val localConstructor: Constructor<SingleNewsletter> = this.constructorRef ?:
        SingleNewsletter::class.java.getDeclaredConstructor(Int::class.javaObjectType,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // The trailing null fills the marker parameter. The bits still set in mask0 tell the
    // constructor which parameters to replace with their declared defaults.
    return localConstructor.newInstance(
      localCode,
      localErrorMessage,
      `mask0`,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: SingleNewsletter?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    nullableIntAdapter.toJson(writer, value_.code)
    writer.name("errorMessage")
    nullableStringAdapter.toJson(writer, value_.errorMessage)
    writer.endObject()
  }
}
