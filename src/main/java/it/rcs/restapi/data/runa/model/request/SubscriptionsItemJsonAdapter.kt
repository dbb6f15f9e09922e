/*
 * Converts SubscriptionsItem to and from JSON with Moshi, using one delegate adapter per property
 * type. fromJson clears one bit of mask0 for each known key it reads and skips unknown keys. After
 * the object ends, it builds the item with the plain constructor if all four keys were present.
 * Otherwise it calls the reflective defaults constructor, so absent keys take their declared null
 * defaults. toJson writes the four keys in declaration order.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SubscriptionsItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SubscriptionsItem>() {
  /**
   * The order here fixes the selectName indexes 0 to 3 and the mask bit cleared for each key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("subscriptionDate",
      "subscriptionLastLogin", "applicationId", "expirationDate")

  /**
   * The boxed Long class lets the adapter return null for a JSON null instead of failing on a
   * primitive.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "subscriptionDate")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "applicationId")

  /**
   * The Moshi adapter for Any yields maps, lists, strings, booleans or doubles, so a numeric
   * expirationDate is read back as a Double.
   */
  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "expirationDate")

  @Volatile
  private var constructorRef: Constructor<SubscriptionsItem>? = null

  /**
   * The capacity of 39 equals 21 + 17 + 1, the length of the resulting string.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("SubscriptionsItem").append(')') }

  override fun fromJson(reader: JsonReader): SubscriptionsItem {
    var subscriptionDate: Long? = null
    var subscriptionLastLogin: Long? = null
    var applicationId: String? = null
    var expirationDate: Any? = null
    // A set bit marks a property whose JSON key never appeared. An explicit JSON null still clears
    // the bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          subscriptionDate = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1).inv()
        }
        1 -> {
          subscriptionLastLogin = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          applicationId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          expirationDate = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 means the low four bits are all cleared. For JSON holding only applicationId, the
    // mask is -1 & ~4 = 0xfffffffb, so the reflective path is taken.
    if (mask0 == 0xfffffff0.toInt()) {
      return SubscriptionsItem(
        subscriptionDate = subscriptionDate,
        subscriptionLastLogin = subscriptionLastLogin,
        applicationId = applicationId,
        expirationDate = expirationDate,
      )
    } else {
      // The parameter list must match the four property types plus the mask Int and the marker.
      // Otherwise getDeclaredConstructor throws NoSuchMethodException.
      val localConstructor: Constructor<SubscriptionsItem> = this.constructorRef ?:
          SubscriptionsItem::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          Long::class.javaObjectType, String::class.java, Any::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // The trailing null fills the marker parameter, and the mask tells Kotlin which parameters
      // get their defaults.
      return localConstructor.newInstance(
          subscriptionDate,
          subscriptionLastLogin,
          applicationId,
          expirationDate,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SubscriptionsItem?) {
    // Nullable values need the nullSafe() wrapper, because this method rejects null outright.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null properties are written through the delegates as JSON null. Whether the key then appears
    // depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("subscriptionDate")
    nullableLongAdapter.toJson(writer, value_.subscriptionDate)
    writer.name("subscriptionLastLogin")
    nullableLongAdapter.toJson(writer, value_.subscriptionLastLogin)
    writer.name("applicationId")
    nullableStringAdapter.toJson(writer, value_.applicationId)
    writer.name("expirationDate")
    nullableAnyAdapter.toJson(writer, value_.expirationDate)
    writer.endObject()
  }
}
