/*
 * Converts Data to and from a JSON object with the keys documents, visiblecount and resultcount.
 * fromJson accepts the keys in any order, skips unknown keys, and records in a bit mask which of
 * the three appeared. If all three appeared it calls the Data constructor directly; otherwise it
 * uses the Kotlin defaults constructor, so absent fields take their declared defaults. toJson
 * writes all three keys through the same delegate adapters used for reading.
 */
package it.rcs.database.model.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Data>() {
    /**
     * Option indices 0, 1 and 2 match the when branches in fromJson; selectName returns -1 for any
     * other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("documents", "visiblecount",
            "resultcount")

    private val nullableListOfNullableDocumentAdapter: JsonAdapter<List<Document>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            Document::class.javaObjectType), emptySet(), "documents")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "visiblecount")

    @Volatile
    private var constructorRef: Constructor<Data>? = null

    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Data").append(')') }

    override fun fromJson(reader: JsonReader): Data {
        var documents: List<Document>? = null
        var visiblecount: Int? = null
        var resultcount: Int? = null
        // All bits start set; clearing bit 0, 1 or 2 marks documents, visiblecount or resultcount
        // as read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    documents = nullableListOfNullableDocumentAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    visiblecount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    resultcount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 is -1 with the low three bits cleared, meaning every key was read; if only
        // documents arrived, mask0 is -2 and the else branch runs.
        if (mask0 == 0xfffffff8.toInt()) {
            return Data(
                documents = documents,
                visiblecount = visiblecount,
                resultcount = resultcount
            )
        } else {
            // The defaults constructor is looked up once and cached in the volatile field; its
            // parameters are the three fields, the int mask and the marker.
            val localConstructor: Constructor<Data> = this.constructorRef ?:
                    Data::class.java.getDeclaredConstructor(List::class.java,
                    Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask tells the constructor which parameters still need their defaults; the
            // trailing null fills the marker slot.
            return localConstructor.newInstance(
                documents,
                visiblecount,
                resultcount,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Data?) {
        // A null value is rejected here; wrapping the adapter with nullSafe() handles nulls before
        // this is reached.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("documents")
        nullableListOfNullableDocumentAdapter.toJson(writer, value_.documents)
        writer.name("visiblecount")
        nullableIntAdapter.toJson(writer, value_.visiblecount)
        writer.name("resultcount")
        nullableIntAdapter.toJson(writer, value_.resultcount)
        writer.endObject()
    }
}
