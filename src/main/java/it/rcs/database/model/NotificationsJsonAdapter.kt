/*
 * Maps Notifications to and from a JSON object whose one key, "notifications", holds a list of
 * Notification objects, each converted by the Moshi adapter for Notification. A single mask bit
 * tells fromJson whether the key appeared and so which constructor to use.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotificationsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Notifications>() {
  private val options: JsonReader.Options = JsonReader.Options.of("notifications")

  /**
   * The third argument is the property name Moshi uses in its messages when no adapter can be
   * found for this list type.
   */
  private val nullableListOfNotificationAdapter: JsonAdapter<List<Notification>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Notification::class.java), emptySet(), "notifications")

  @Volatile
  private var constructorRef: Constructor<Notifications>? = null

  /**
   * 35 = 21 + 13 + 1, the length of "GeneratedJsonAdapter(Notifications)".
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("Notifications").append(')') }

  override fun fromJson(reader: JsonReader): Notifications {
    var notifications: List<Notification>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          notifications = nullableListOfNotificationAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object with no "notifications" key leaves mask0 at -1. The reflective call then passes
    // bit 0x1 set and the list defaults to null, the same value the direct path would pass for an
    // explicit null.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Notifications(
        notifications = notifications
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<Notifications> = this.constructorRef ?: Notifications::class.java.getDeclaredConstructor(List::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      notifications,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: Notifications?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("notifications")
    nullableListOfNotificationAdapter.toJson(writer, value_.notifications)
    writer.endObject()
  }
}
