/*
 * Maps SocialLogin to and from a JSON object with three nullable string properties, all handled by
 * one shared String adapter. fromJson reads the known names into locals and skips any others. It
 * tracks the names it saw in a bitmask, then calls the plain constructor when all three were
 * present, or a cached reflective defaults constructor otherwise. toJson always writes the three
 * names in the order the options list gives them.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SocialLoginJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SocialLogin>() {
  /**
   * The index of each name here is what selectName returns, so it must match the branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("oauthApplicationId",
      "oauthProviderId", "shortLifeToken")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "oauthApplicationId")

  @Volatile
  private var constructorRef: Constructor<SocialLogin>? = null

  /**
   * Capacity 33 is the length of "GeneratedJsonAdapter(SocialLogin)".
   */
  override fun toString(): String = buildString ( capacity = 33 ) {
      append("GeneratedJsonAdapter(").append("SocialLogin").append(')')
  }

  override fun fromJson(reader: JsonReader): SocialLogin {
    var oauthApplicationId: String? = null
    var oauthProviderId: String? = null
    var shortLifeToken: String? = null
    // Bits 0 to 2 stand for the three properties; each read clears its bit, even when the value is
    // null.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue() }
        0 -> {
          oauthApplicationId = nullableStringAdapter.fromJson(reader)
          mask = mask and 1.inv() }
        1 -> {
          oauthProviderId = nullableStringAdapter.fromJson(reader)
          mask = mask and 2.inv() }
        2 -> {
          shortLifeToken = nullableStringAdapter.fromJson(reader)
          mask = mask and 4.inv() }
        else -> continue
      }
    }
    reader.endObject()
    // -1 with its three low bits cleared is -8, so every name was present. For example, JSON
    // holding only "shortLifeToken" leaves the mask at -5, and construction goes through the
    // defaults constructor, which fills in the null defaults of the other two.
    if (mask == -8) {
      return SocialLogin(oauthApplicationId, oauthProviderId, shortLifeToken)
    }
    // Lookup of the defaults constructor happens once and is reused through the volatile field.
    val localConstructor = this.constructorRef
        ?: SocialLogin::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(oauthApplicationId, oauthProviderId, shortLifeToken, mask,
        null)
  }

  override fun toJson(writer: JsonWriter, value_: SocialLogin?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("oauthApplicationId")
    nullableStringAdapter.toJson(writer, value_.oauthApplicationId)
    writer.name("oauthProviderId")
    nullableStringAdapter.toJson(writer, value_.oauthProviderId)
    writer.name("shortLifeToken")
    nullableStringAdapter.toJson(writer, value_.shortLifeToken)
    writer.endObject()
  }
}
