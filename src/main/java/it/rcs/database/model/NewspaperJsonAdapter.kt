/*
 * Reads and writes Newspaper JSON objects by key, using Moshi adapters built once in the
 * constructor. While reading, it records in a bit mask which constructor arguments were present,
 * so absent ones keep their Kotlin defaults, and then sets the name on the built object. Writing
 * emits all three keys in a fixed order.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

@Suppress("unused", "RedundantVisibilityModifier", "DEPRECATION")
public class NewspaperJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Newspaper>() {
  /**
   * selectName returns indexes in this order, and the when branches below depend on it: 0 is
   * editions, 1 is description and 2 is newspaper.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("editions", "description",
      "newspaper")

  private val nullableListOfNullableEditionAdapter: JsonAdapter<List<Edition?>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Edition::class.java), emptySet(),
      "editions")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "newspaperDescription")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "newspaper")

  @Volatile
  private var constructorRef: Constructor<Newspaper>? = null

  @Suppress("RedundantVisibilityModifier")
  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("Newspaper").append(')') }

  @Suppress("RedundantVisibilityModifier")
  public override fun fromJson(reader: JsonReader): Newspaper {
    var editions: List<Edition?>? = null
    var newspaperDescription: String? = null
    var newspaper: String? = null
    // All bits start set. Bit 0 is cleared when editions is read and bit 1 when description is
    // read, so a bit still set marks an argument left to its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> { 
          editions = nullableListOfNullableEditionAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> { 
          newspaperDescription = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        // A JSON null for the name throws, while an absent key leaves the property at its default.
        2 -> newspaper = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("newspaper",
            "newspaper", reader)
        -1 -> {  
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    @Suppress("UNCHECKED_CAST")
    val result = if (mask0 == 0xfffffffc.toInt()) {
      Newspaper(
          editions = editions,
          newspaperDescription = newspaperDescription
      )
    } else {
      // The defaults-aware constructor is found by reflection once and then cached. Its trailing
      // mask and marker arguments tell it which parameters to default.
      val localConstructor: Constructor<Newspaper> = this.constructorRef ?:
          Newspaper::class.java.getDeclaredConstructor(List::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      localConstructor.newInstance(
          editions, 
          newspaperDescription, 
          mask0,  
          null 
      )
    }

    result.newspaper = newspaper ?: result.newspaper

    return result
  }

  @Suppress("RedundantVisibilityModifier")
  public override fun toJson(writer: JsonWriter, value_: Newspaper?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("editions")
    nullableListOfNullableEditionAdapter.toJson(writer, value_.editions)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.newspaperDescription)
    writer.name("newspaper")
    stringAdapter.toJson(writer, value_.newspaper)
    writer.endObject()
  }
}
