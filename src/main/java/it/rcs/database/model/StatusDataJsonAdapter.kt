/*
 * Converts StatusData to and from JSON objects keyed by "user_id", "subscribed", "subscribed_list"
 * and "subscriptions_purchasable". One Boolean adapter serves both Boolean fields. The list
 * adapter comes from Moshi for List<Subscribed>, so element conversion uses whatever adapter Moshi
 * supplies for Subscribed. fromJson collects the values into locals and marks each key's presence
 * in a bit mask. It calls the primary constructor when all four keys were seen, and otherwise
 * calls a reflectively found defaults constructor that it caches. toJson writes all four keys in
 * the same order.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StatusDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StatusData>() {
  /**
   * selectName returns index 0 to 3 for these names in this order, or -1 for any other name. The
   * when branches below depend on that order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user_id", "subscribed",
      "subscribed_list", "subscriptions_purchasable")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "userId")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "subscribed")

  private val nullableListOfNullableSubscribedAdapter: JsonAdapter<List<Subscribed?>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Subscribed::class.java),
      emptySet(), "subscribedList")

  @Volatile
  private var constructorRef: Constructor<StatusData>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("StatusData").append(')') }

  override fun fromJson(reader: JsonReader): StatusData {
    var localUserId: String? = null
    var localSubscribed: Boolean? = null
    var localSubscribedList: List<Subscribed?>? = null
    var localSubscriptionsPurchasable: Boolean? = null
    // Bits 0 to 3 stand for the four constructor parameters. Each key that is read clears its bit,
    // even when its JSON value is null.
    var `mask0`: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          localUserId = nullableStringAdapter.fromJson(reader)
          `mask0` = `mask0` and 0xfffffffe.toInt()
        }
        1 -> {
          localSubscribed = nullableBooleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0xfffffffd.toInt()
        }
        2 -> {
          localSubscribedList = nullableListOfNullableSubscribedAdapter.fromJson(reader)
          // 0xfffffffb clears bit 2, which marks subscribed_list as present.
          `mask0` = `mask0` and 0xfffffffb.toInt()
        }
        3 -> {
          localSubscriptionsPurchasable = nullableBooleanAdapter.fromJson(reader)
          `mask0` = `mask0` and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 means all four low bits were cleared. JSON carrying only "user_id" leaves mask0
    // at 0xfffffffe and goes to the reflective call instead.
    if (`mask0` == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return StatusData(
        localUserId,
        localSubscribed,
        localSubscribedList,
        localSubscriptionsPurchasable)
    }
    // The parameter types must match the defaults constructor exactly: the four declared types,
    // with List in erased form, then the int mask and the marker type.
    val localConstructor: Constructor<StatusData> = this.constructorRef ?:
        StatusData::class.java.getDeclaredConstructor(String::class.java, Boolean::class.javaObjectType,
        List::class.java, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Every StatusData default is null, so the missing fields end up null, just as the direct call
    // would make them.
    return localConstructor.newInstance(
      localUserId,
      localSubscribed,
      localSubscribedList,
      localSubscriptionsPurchasable,
      `mask0`,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: StatusData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user_id")
    nullableStringAdapter.toJson(writer, value_.userId)
    writer.name("subscribed")
    nullableBooleanAdapter.toJson(writer, value_.subscribed)
    writer.name("subscribed_list")
    nullableListOfNullableSubscribedAdapter.toJson(writer, value_.subscribedList)
    writer.name("subscriptions_purchasable")
    nullableBooleanAdapter.toJson(writer, value_.subscriptionsPurchasable)
    writer.endObject()
  }
}
