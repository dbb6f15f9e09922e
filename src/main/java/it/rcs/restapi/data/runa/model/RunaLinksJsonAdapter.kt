/*
 * Reads and writes RunaLinks with Moshi, mapping five JSON names onto LinksItem properties through
 * one shared nested adapter. fromJson records each name it sees by clearing a bit in mask0. With
 * all five present, it calls the constructor directly; otherwise it invokes a cached reflective
 * defaults constructor with the mask. toJson writes all five properties in declaration order.
 */
package it.rcs.restapi.data.runa.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class RunaLinksJsonAdapter(moshi: Moshi) : JsonAdapter<RunaLinks>() {
  /**
   * The capacity 31 is exactly the length of GeneratedJsonAdapter(RunaLinks): 21 + 9 + 1
   * characters.
   */
  public override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("RunaLinks").append(')')
    }

  /**
   * Index order here must match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("resetPassword", "isMailPresent",
      "resetPasswordConfirm", "login", "register")

  /**
   * One adapter serves all five properties because they share the LinksItem type.
   */
  private val nullableLinksItemAdapter: JsonAdapter<LinksItem?> = moshi.adapter(LinksItem::class.java,
      emptySet(), "resetPassword")

  @Volatile
  private var constructorRef: Constructor<RunaLinks>? = null

  public override fun fromJson(reader: JsonReader): RunaLinks {
    var resetPassword: LinksItem? = null
    var isMailPresent: LinksItem? = null
    var resetPasswordConfirm: LinksItem? = null
    var login: LinksItem? = null
    var register: LinksItem? = null
    // Bit i stays set until the name at option index i is read, even when its value is JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          resetPassword = nullableLinksItemAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          isMailPresent = nullableLinksItemAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          resetPasswordConfirm = nullableLinksItemAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          login = nullableLinksItemAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          register = nullableLinksItemAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 has the low five bits cleared, meaning every name appeared. For example, a body
    // with only login leaves 0xfffffff7, so the defaults constructor is used.
    if (mask0 == 0xffffffe0.toInt()) {
      return RunaLinks(
        resetPassword = resetPassword,
        isMailPresent = isMailPresent,
        resetPasswordConfirm = resetPasswordConfirm,
        login = login,
        register = register
      )
    } else {
      // Five LinksItem parameters, then the Int mask and the marker type, select the synthetic
      // defaults constructor; the result is cached in constructorRef.
      val localConstructor: Constructor<RunaLinks> = this.constructorRef ?:
          RunaLinks::class.java.getDeclaredConstructor(LinksItem::class.java, LinksItem::class.java, LinksItem::class.java,
          LinksItem::class.java, LinksItem::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // Set mask bits mark the absent properties for their defaults, and the trailing null fills
      // the marker parameter.
      return localConstructor.newInstance(
        resetPassword,
        isMailPresent,
        resetPasswordConfirm,
        login,
        register,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: RunaLinks?) {
    // Null values are rejected here; nullable writes go through nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("resetPassword")
    nullableLinksItemAdapter.toJson(writer, value_.resetPassword)
    writer.name("isMailPresent")
    nullableLinksItemAdapter.toJson(writer, value_.isMailPresent)
    writer.name("resetPasswordConfirm")
    nullableLinksItemAdapter.toJson(writer, value_.resetPasswordConfirm)
    writer.name("login")
    nullableLinksItemAdapter.toJson(writer, value_.login)
    writer.name("register")
    nullableLinksItemAdapter.toJson(writer, value_.register)
    writer.endObject()
  }
}
