/*
 * Reads and writes BloccoItem as a JSON object holding a "content" list of ContentItem, with each
 * element handled by the Moshi adapter for ContentItem. Unknown keys are skipped, an absent key
 * leaves content at its default null, and toJson rejects a null BloccoItem.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BloccoItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BloccoItem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("content")

  private val nullableListOfNullableContentItemAdapter: JsonAdapter<List<ContentItem?>?> = moshi.adapter(Types.newParameterizedType(List::class.java, ContentItem::class.java), emptySet(), "content")

  @Volatile
  private var constructorRef: Constructor<BloccoItem>? = null

  /**
   * 32 is the length of "GeneratedJsonAdapter(BloccoItem)": 21 + 10 + 1.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("BloccoItem").append(')') }

  override fun fromJson(reader: JsonReader): BloccoItem {
    var content: List<ContentItem?>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          content = nullableListOfNullableContentItemAdapter.fromJson(reader)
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
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return BloccoItem(
        content = content
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<BloccoItem> = this.constructorRef ?: BloccoItem::class.java.getDeclaredConstructor(List::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The mask passed here has bit 0x1 set, which makes the constructor substitute the default for
    // content; the trailing null fills the marker parameter.
    return localConstructor.newInstance(
      content,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: BloccoItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("content")
    nullableListOfNullableContentItemAdapter.toJson(writer, value_.content)
    writer.endObject()
  }
}
