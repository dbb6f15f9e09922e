/*
 * Reads and writes the generic Runa<T> model with Moshi, mapping nine JSON names onto its
 * properties and passing each value to a nested adapter fetched once when the adapter is built.
 * fromJson collects values into locals and records which names appeared in a bitmask. When all
 * nine appear, it calls the constructor directly. Otherwise it calls a reflectively found defaults
 * constructor with the mask, so absent properties take their declared defaults; that constructor
 * is cached across calls. toJson writes all nine properties in a fixed order.
 */
package it.rcs.restapi.data.runa.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import it.rcs.restapi.data.runa.model.request.User

import java.lang.reflect.Constructor
import java.lang.reflect.Type

/**
 * The single element of types is the runtime type that replaces T, and it is used to build the
 * adapter for the links property.
 */
class RunaJsonAdapter<T>(moshi: Moshi, types: Array<Type>) : JsonAdapter<Runa<T>>() {
  init {
      require(types.size == 1) {
        "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
      }
  }

  /**
   * The capacity 26 is exactly the length of GeneratedJsonAdapter(Runa): 21 + 4 + 1 characters.
   */
  public override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("Runa").append(')')
    }

  /**
   * The position of each name here is the index that selectName returns, so the when branches in
   * fromJson must follow this same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status", "links", "sessionId",
      "user", "isFirstLoginUser", "error", "expiryDate", "applicationId", "scope")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "status")

  private val nullableTNullableAnyAdapter: JsonAdapter<T?> = moshi.adapter(types[0], emptySet(),
      "links")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "sessionId")

  private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter(User::class.java, emptySet(),
      "user")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "isFirstLoginUser")

  private val nullableErrorAdapter: JsonAdapter<Error?> = moshi.adapter(Error::class.java,
      emptySet(), "error")

  /**
   * Concurrent first calls may each look up the constructor; every lookup yields the same
   * constructor, so whichever write lands last is kept.
   */
  @Volatile
  private var constructorRef: Constructor<Runa<T>>? = null

  public override fun fromJson(reader: JsonReader): Runa<T> {
    var status: Int? = null
    var links: T? = null
    var sessionId: String? = null
    var user: User? = null
    var isFirstLoginUser: Boolean? = null
    var error: Error? = null
    var expiryDate: Int? = null
    var applicationId: String? = null
    var scope: Int? = null
    // All bits start set, and reading the name at option index i clears bit i, so an explicit JSON
    // null still counts as present.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          status = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          links = nullableTNullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          sessionId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          user = nullableUserAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          isFirstLoginUser = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          error = nullableErrorAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          expiryDate = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          applicationId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          scope = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe00 has the low nine bits cleared, meaning every name appeared. For example, a body
    // with only status and links leaves 0xfffffffc, which takes the else branch.
    if (mask0 == 0xfffffe00.toInt()) {
      return Runa(
        status = status,
        links = links,
        sessionId = sessionId,
        user = user,
        isFirstLoginUser = isFirstLoginUser,
        error = error,
        expiryDate = expiryDate,
        applicationId = applicationId,
        scope = scope
      )
    } else {
      // T erases to Any, so the links parameter is looked up as Any; the trailing Int and marker
      // parameters belong to the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Runa<T>> = this.constructorRef ?:
          (Runa::class.java.getDeclaredConstructor(Int::class.javaObjectType, Any::class.java, String::class.java,
          User::class.java, Boolean::class.javaObjectType, Error::class.java, Int::class.javaObjectType,
          String::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          as Constructor<Runa<T>>).also {
          this.constructorRef = it
        }
      // Set bits in mask0 tell the constructor which parameters to replace with defaults; null
      // fills the marker parameter.
      return localConstructor.newInstance(
        status,
        links,
        sessionId,
        user,
        isFirstLoginUser,
        error,
        expiryDate,
        applicationId,
        scope,
        mask0,
        null
      )
    }
  }

  /**
   * Only non-null values are written; callers wrap the adapter with nullSafe to handle null.
   */
  public override fun toJson(writer: JsonWriter, value_: Runa<T>?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    nullableIntAdapter.toJson(writer, value_.status)
    writer.name("links")
    nullableTNullableAnyAdapter.toJson(writer, value_.links)
    writer.name("sessionId")
    nullableStringAdapter.toJson(writer, value_.sessionId)
    writer.name("user")
    nullableUserAdapter.toJson(writer, value_.user)
    writer.name("isFirstLoginUser")
    nullableBooleanAdapter.toJson(writer, value_.isFirstLoginUser)
    writer.name("error")
    nullableErrorAdapter.toJson(writer, value_.error)
    writer.name("expiryDate")
    nullableIntAdapter.toJson(writer, value_.expiryDate)
    writer.name("applicationId")
    nullableStringAdapter.toJson(writer, value_.applicationId)
    writer.name("scope")
    nullableIntAdapter.toJson(writer, value_.scope)
    writer.endObject()
  }
}
