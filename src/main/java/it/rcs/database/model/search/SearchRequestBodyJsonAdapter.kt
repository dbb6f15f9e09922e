/*
 * Converts SearchRequestBody to and from JSON with Moshi, reusing field adapters fetched once from
 * the Moshi instance at construction. fromJson reads members in any order into local slots and
 * records in a bit mask which of the eleven keys appeared. When all eleven appeared it calls the
 * primary constructor. Otherwise it calls a constructor found by reflection and cached, so the
 * class's own defaults fill the gaps. toJson writes all eleven keys in a fixed order.
 */
package it.rcs.database.model.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchRequestBodyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SearchRequestBody>() {
  /**
   * Key order fixes the index selectName returns in fromJson, so inserting or reordering a name
   * means renumbering the when branches and their mask bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("keywords", "startArticle",
      "numArticles", "dateFrom", "dateTo", "filterMeta", "deletedItem", "numeroRisultati", "data",
      "orderBy", "paramsForSaved")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "keywords")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "startArticle")

  /**
   * filterMeta is the only member that rejects an explicit JSON null; see the check in fromJson.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "filterMeta")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "deletedItem")

  private val nullableArrayListOfStringAdapter: JsonAdapter<ArrayList<String>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, String::class.java),
      emptySet(), "paramsForSaved")

  @Volatile
  private var constructorRef: Constructor<SearchRequestBody>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("SearchRequestBody").append(')') }

  override fun fromJson(reader: JsonReader): SearchRequestBody {
    var result0: String? = null
    var result1: Int? = null
    var result2: Int? = null
    var result3: String? = null
    var result4: String? = null
    var result5: String? = null
    var result6: List<String>? = null
    var result7: String? = null
    var result8: String? = null
    var result9: String? = null
    var result10: ArrayList<String>? = null
    // All bits start set, and each key read clears one bit, from bit 0 for keywords up to bit 10
    // for paramsForSaved. A bit still set among the low eleven marks a missing key.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matched name's index in options, or -1 for an unlisted key; a
      // repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> {
          // keywords
          result0 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // startArticle
          result1 = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // numArticles
          result2 = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // dateFrom
          result3 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // dateTo
          result4 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // filterMeta
          result5 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filterMeta",
              "filterMeta", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // deletedItem
          result6 = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          // numeroRisultati
          result7 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          // data
          result8 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          // orderBy
          result9 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          // paramsForSaved
          result10 = nullableArrayListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask matches only when all eleven low bits were cleared. Example: a body with just
    // keywords and filterMeta clears bits 0 and 5, leaving 0xffffffde, so the reflective branch
    // runs.
    return if (mask0 == 0xfffff800.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST", "RedundantSuppression")
      SearchRequestBody(
        keywords = result0,
        startArticle = result1,
        numArticles = result2,
        dateFrom = result3,
        dateTo = result4,
        filterMeta = result5 as String,
        deletedItem = result6,
        numeroRisultati = result7,
        data = result8,
        orderBy = result9,
        paramsForSaved = result10
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<SearchRequestBody> = this.constructorRef ?:
          SearchRequestBody::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
          String::class.java, String::class.java, List::class.java, String::class.java,
          String::class.java, String::class.java, ArrayList::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
      // The mask tells this constructor which arguments to replace with their declared defaults,
      // and the trailing null fills the marker parameter.
      localConstructor.newInstance(result0, result1, result2, result3,
          result4, result5, result6, result7, result8, result9, result10, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: SearchRequestBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written on each call, null ones included; whether a null member reaches the
    // output depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("keywords")
    nullableStringAdapter.toJson(writer, value_.keywords)
    writer.name("startArticle")
    nullableIntAdapter.toJson(writer, value_.startArticle)
    writer.name("numArticles")
    nullableIntAdapter.toJson(writer, value_.numArticles)
    writer.name("dateFrom")
    nullableStringAdapter.toJson(writer, value_.dateFrom)
    writer.name("dateTo")
    nullableStringAdapter.toJson(writer, value_.dateTo)
    writer.name("filterMeta")
    stringAdapter.toJson(writer, value_.filterMeta)
    writer.name("deletedItem")
    nullableListOfStringAdapter.toJson(writer, value_.deletedItem)
    writer.name("numeroRisultati")
    nullableStringAdapter.toJson(writer, value_.numeroRisultati)
    writer.name("data")
    nullableStringAdapter.toJson(writer, value_.data)
    writer.name("orderBy")
    nullableStringAdapter.toJson(writer, value_.orderBy)
    writer.name("paramsForSaved")
    nullableArrayListOfStringAdapter.toJson(writer, value_.paramsForSaved)
    writer.endObject()
  }
}
