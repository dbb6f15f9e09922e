/*
 * Reads and writes Vetrina as a JSON object with one known key, blocco, whose value goes through a
 * Moshi list adapter for BloccoItem. Unknown keys are skipped. When blocco is missing, a cached
 * reflective constructor lets the class default apply.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VetrinaJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Vetrina>() {
  private val options: JsonReader.Options = JsonReader.Options.of("blocco")

  private val nullableListOfNullableBloccoItemAdapter: JsonAdapter<List<BloccoItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      BloccoItem::class.java), emptySet(), "blocco")

  @Volatile
  private var constructorRef: Constructor<Vetrina>? = null

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Vetrina").append(')') }

  override fun fromJson(reader: JsonReader): Vetrina {
    var blocco: List<BloccoItem>? = null
    // Bit 0 stays set only if blocco never appears; an explicit null still clears it.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          blocco = nullableListOfNullableBloccoItemAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 1.inv() is the mask with only bit 0 cleared, meaning blocco was read. An empty object leaves
    // the mask at -1 and takes the reflective path.
    if (mask0 == 1.inv()) {
      return Vetrina(
          blocco = blocco
      )
    }
    // The int mask and marker arguments select the defaulting constructor, which is looked up on
    // first need and then reused from constructorRef.
    val localConstructor: Constructor<Vetrina> = this.constructorRef ?:
        Vetrina::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        blocco,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: Vetrina?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // The blocco key is always written, whatever its value.
    writer.name("blocco")
    nullableListOfNullableBloccoItemAdapter.toJson(writer, value_.blocco)
    writer.endObject()
  }
}
