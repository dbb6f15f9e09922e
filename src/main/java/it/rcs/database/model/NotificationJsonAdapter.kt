/*
 * Converts Notification to and from a JSON object with eight keys, mapping snake_case keys such as
 * "provider_id" and "delivery_dttm" to the camelCase constructor parameters. Three Moshi adapters
 * cover all fields: one for nullable Int, one String adapter shared by the six text fields, and
 * one for Payload. fromJson collects the values and a bit mask of which keys appeared. It calls
 * the constructor directly when all eight did, and otherwise uses the reflected defaults
 * constructor cached in constructorRef. toJson writes the eight keys in the same order as options.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotificationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Notification>() {
  /**
   * The position of each key is the index selectName returns and picks the when branch that
   * handles it, so reordering this list without the branches would store values in the wrong
   * fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "provider_id", "provider_list", "type", "category", "message", "payload", "delivery_dttm")

  /**
   * Int::class.javaObjectType is java.lang.Integer, so a JSON null reads as null instead of
   * failing as a primitive int would.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "id")

  /**
   * One instance serves providerId, providerList, type, category, message and deliveryDttm; the
   * "providerId" label only names it.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "providerId")

  private val nullablePayloadAdapter: JsonAdapter<Payload?> = moshi.adapter(Payload::class.java, emptySet(), "payload")

  @Volatile
  private var constructorRef: Constructor<Notification>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("Notification").append(')') }

  override fun fromJson(reader: JsonReader): Notification {
    var id: Int? = null
    var providerId: String? = null
    var providerList: String? = null
    var type: String? = null
    var category: String? = null
    var message: String? = null
    var payload: Payload? = null
    var deliveryDttm: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          providerId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          providerList = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          type = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          category = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          payload = nullablePayloadAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          deliveryDttm = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Branch i clears bit 1 shl i, so all eight keys clear 0xff and leave 0xffffff00. Example: a
    // body with only "id" and "message" leaves 0xffffffde, so the reflective path runs and the six
    // other fields take their defaults.
    if (mask0 == 0xffffff00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Notification(
        id = id,
        providerId = providerId,
        providerList = providerList,
        type = type,
        category = category,
        message = message,
        payload = payload,
        deliveryDttm = deliveryDttm
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<Notification> = this.constructorRef ?: Notification::class.java.getDeclaredConstructor(Int::class.javaObjectType, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Payload::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      id,
      providerId,
      providerList,
      type,
      category,
      message,
      payload,
      deliveryDttm,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: Notification?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableIntAdapter.toJson(writer, value_.id)
    writer.name("provider_id")
    nullableStringAdapter.toJson(writer, value_.providerId)
    writer.name("provider_list")
    nullableStringAdapter.toJson(writer, value_.providerList)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("category")
    nullableStringAdapter.toJson(writer, value_.category)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("payload")
    nullablePayloadAdapter.toJson(writer, value_.payload)
    writer.name("delivery_dttm")
    nullableStringAdapter.toJson(writer, value_.deliveryDttm)
    writer.endObject()
  }
}
