/*
 * Reads and writes LinksItem as a JSON object with href and desc keys, passing each through a
 * shared nullable String adapter and skipping unknown keys. Keys that are absent are tracked in a
 * bitmask so the defaults constructor can fill them. When both keys appear, the plain constructor
 * is used instead.
 */
package it.rcs.restapi.data.runa.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class LinksItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LinksItem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("href", "desc")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "href")

  @Volatile
  private var constructorRef: Constructor<LinksItem>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("LinksItem").append(')') }

  override fun fromJson(reader: JsonReader): LinksItem {
    var href: String? = null
    var desc: String? = null
    // Example: input {"desc":"x"} clears only bit 1, leaving -3, so the reflected path runs and
    // href takes its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          href = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x0001.inv()
        }
        1 -> {
          desc = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x0002.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == -4) {
      return LinksItem(
        href = href,
        desc = desc
      )
    }
    // The constructor is looked up on the first call that misses a key and is stored in
    // constructorRef for later calls.
    val localConstructor: Constructor<LinksItem> = this.constructorRef ?:
        LinksItem::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
      href,
      desc,
      mask0,
      /* DefaultConstructorMarker */ null
    )
  }

  override fun toJson(writer: JsonWriter, value_: LinksItem?) {
    // A null value is rejected here; wrapping the adapter with nullSafe deals with nulls before
    // this adapter is reached.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("href")
    nullableStringAdapter.toJson(writer, value_.href)
    writer.name("desc")
    nullableStringAdapter.toJson(writer, value_.desc)
    writer.endObject()
  }
}
