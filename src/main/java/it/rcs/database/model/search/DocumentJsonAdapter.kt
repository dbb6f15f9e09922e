/*
 * Converts search-result JSON objects to and from Document instances using Moshi. Three shared
 * delegate adapters handle the value shapes: a nullable string, a list of strings, and a list of
 * boxed longs. The options table maps each JSON key to an index that fromJson switches on, and
 * each key found clears one bit of a mask. If the mask ends fully cleared, the primary constructor
 * runs; otherwise a reflected defaults constructor, cached after its first lookup, receives the
 * mask so absent fields take Document's defaults. toJson writes all twenty keys back in the
 * table's order.
 */
package it.rcs.database.model.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DocumentJsonAdapter(moshi: Moshi) : JsonAdapter<Document>(){
    /**
     * Each name's position here is the index selectName returns, and fromJson ties index n to mask
     * bit 1 shl n. Reordering or inserting a name therefore means renumbering both the when
     * branches and the bit constants. Keys are matched exactly, so "DOCID" would not match
     * "docid".
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("THUMBNAILS", "ENC_PATH", "SUPPLEMENTO", "AUTHOR",
            "GUID", "PDF", "THUMBNAILS-min", "PAGE", "THUMBNAILS-big", "AUTOTITLE_B",
            "THUMBNAILS-med", "HEADING_B", "SORTKEY_N", "TESTATA", "docid",
            "SUMMARY_B", "LINK", "TITLE_B", "PUBLICDATE_N", "EDITION")

    /**
     * Shared by the six single-string keys: THUMBNAILS, its -min, -big and -med variants, PDF and
     * docid.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "tHUMBNAILS")

    /**
     * Shared by the twelve keys whose values are JSON arrays of strings.
     */
    private val nullableListOfNullableStringAdapter: JsonAdapter<List<String?>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "eNCPATH"
        )

    /**
     * Used only for SORTKEY_N and PUBLICDATE_N; the element type is the boxed java.lang.Long
     * because a generic List cannot hold a primitive long.
     */
    private val nullableListOfNullableLongAdapter: JsonAdapter<List<Long?>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Long::class.javaObjectType),
            emptySet(),
            "sORTKEYN"
        )

    /**
     * Holds the defaults constructor, looked up on the first read that misses a key and reused
     * afterwards. Volatile makes the stored value visible to other threads, and threads racing the
     * first lookup each store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<Document>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Document").append(')')
    }

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): Document {
        reader.beginObject()
        // Starts with all 32 bits set; each recognised key clears its own bit, so afterwards a set
        // bit among the low 20 marks a key that never appeared.
        var mask0 = -1
        var tHUMBNAILS: String? = null
        var tHUMBNAILSMin: String? = null
        var tHUMBNAILSBig: String? = null
        var tHUMBNAILSMed: String? = null
        var docid: String? = null
        var pDF: String? = null
        var eNCPATH: List<String?>? = null
        var sUPPLEMENTO: List<String?>? = null
        var aUTHOR: List<String?>? = null
        var gUID: List<String?>? = null
        var pAGE: List<String?>? = null
        var aUTOTITLEB: List<String?>? = null
        var hEADINGB: List<String?>? = null
        var tESTATA: List<String?>? = null
        var sUMMARYB: List<String?>? = null
        var lINK: List<String?>? = null
        var tITLEB: List<String?>? = null
        var eDITION: List<String?>? = null
        var sORTKEYN: List<Long?>? = null
        var pUBLICDATEN: List<Long?>? = null
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a name not in the table.
            when (reader.selectName(options)) {
                0 -> {
                    tHUMBNAILS = nullableStringAdapter.fromJson(reader)
                    // Index 0 clears bit 0x01. A key repeated in the object overwrites the earlier
                    // value and clears the same bit again.
                    mask0 = mask0 and 0x01.inv()
                }
                1 -> {
                    eNCPATH = nullableListOfNullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x02.inv()
                }

                2 -> {
                    sUPPLEMENTO = nullableListOfNullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x04.inv()
                }

                3 -> {
                    aUTHOR = nullableListOfNullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x08.inv()
                }

                4 -> {
                    gUID = nullableListOfNullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }

                5 -> {
                    pDF = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }

                6 -> {
                    tHUMBNAILSMin = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }

                7 -> {
                    pAGE = nullableListOfNullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }

                8 -> {
                    tHUMBNAILSBig = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }

                9 -> {
                    aUTOTITLEB = nullableListOfNullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }

                10 -> {
                    tHUMBNAILSMed = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }

                11 -> {
                    hEADINGB = nullableListOfNullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }

                12 -> {
                    sORTKEYN = nullableListOfNullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }

                13 -> {
                    tESTATA = nullableListOfNullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }

                14 -> {
                    docid = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000.inv()
                }

                15 -> {
                    sUMMARYB = nullableListOfNullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000.inv()
                }

                16 -> {
                    lINK = nullableListOfNullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000.inv()
                }

                17 -> {
                    tITLEB = nullableListOfNullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000.inv()
                }

                18 -> {
                    pUBLICDATEN = nullableListOfNullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40000.inv()
                }

                19 -> {
                    eDITION = nullableListOfNullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80000.inv()
                }

                -1 -> {
                    // A -1 from selectName leaves the name unconsumed, so the name is skipped
                    // first, then its value, including any nested object or array.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // When all 20 keys were present, only the top 12 bits stay set: -1 with bits 0x01 through
        // 0x80000 cleared is 0xFFF00000. Then every argument is known and the primary constructor
        // is called directly.
        return if (mask0 == 0xFFF00000.toInt()) {
            Document(
                tHUMBNAILS = tHUMBNAILS,
                eNCPATH = eNCPATH as List<String>?,
                sUPPLEMENTO = sUPPLEMENTO as List<String>?,
                aUTHOR = aUTHOR as List<String>?,
                gUID = gUID as List<String>?,
                pDF = pDF,
                tHUMBNAILSMin = tHUMBNAILSMin,
                pAGE = pAGE as List<String>?,
                tHUMBNAILSBig = tHUMBNAILSBig,
                aUTOTITLEB = aUTOTITLEB as List<String>?,
                tHUMBNAILSMed = tHUMBNAILSMed,
                hEADINGB = hEADINGB as List<String>?,
                sORTKEYN = sORTKEYN as List<Long>?,
                tESTATA = tESTATA as List<String>?,
                docid = docid,
                sUMMARYB = sUMMARYB as List<String>?,
                lINK = lINK as List<String>?,
                tITLEB = tITLEB as List<String>?,
                pUBLICDATEN = pUBLICDATEN as List<Long>?,
                eDITION = eDITION as List<String>?,
            )
        } else {
            // For example, an object lacking only EDITION leaves mask0 as 0xFFF80000, so this path
            // runs. The constructor taking the 20 fields, two ints and Moshi's marker class is
            // looked up once and then cached.
            val localConstructorRef = this.constructorRef
                ?: Document::class.java.getDeclaredConstructor(
                    String::class.java, List::class.java, List::class.java,
                    List::class.java, List::class.java, String::class.java,
                    String::class.java, List::class.java, String::class.java,
                    List::class.java, String::class.java, List::class.java,
                    List::class.java, List::class.java, String::class.java,
                    List::class.java, List::class.java, List::class.java,
                    List::class.java, List::class.java, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Absent fields are passed as null here, but mask0 still carries their set bits, so
            // the constructor applies Document's declared defaults instead of those nulls.
            localConstructorRef.newInstance(
                tHUMBNAILS,
                eNCPATH,
                sUPPLEMENTO,
                aUTHOR,
                gUID,
                pDF,
                tHUMBNAILSMin,
                pAGE,
                tHUMBNAILSBig,
                aUTOTITLEB,
                tHUMBNAILSMed,
                hEADINGB,
                sORTKEYN,
                tESTATA,
                docid,
                sUMMARYB,
                lINK,
                tITLEB,
                pUBLICDATEN,
                eDITION,
                0,
                mask0,
                null
            )
        }

    }

    /**
     * Writes all twenty keys in the same order as the options table, each through the same
     * delegate adapter that fromJson uses for it.
     */
    override fun toJson(writer: JsonWriter, value: Document?) {
        // A null Document is rejected rather than written as JSON null; wrapping this adapter with
        // nullSafe() handles null before this method is reached.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Null field values are handed to the delegates as-is; Moshi's writer then keeps or drops
        // the pending key depending on its serializeNulls setting.
        writer.beginObject()
        writer.name("THUMBNAILS")
        nullableStringAdapter.toJson(writer, value.tHUMBNAILS)

        writer.name("ENC_PATH")
        nullableListOfNullableStringAdapter.toJson(writer, value.eNCPATH)

        writer.name("SUPPLEMENTO")
        nullableListOfNullableStringAdapter.toJson(writer, value.sUPPLEMENTO)

        writer.name("AUTHOR")
        nullableListOfNullableStringAdapter.toJson(writer, value.aUTHOR)

        writer.name("GUID")
        nullableListOfNullableStringAdapter.toJson(writer, value.gUID)

        writer.name("PDF")
        nullableStringAdapter.toJson(writer, value.pDF)

        writer.name("THUMBNAILS-min")
        nullableStringAdapter.toJson(writer, value.tHUMBNAILSMin)

        writer.name("PAGE")
        nullableListOfNullableStringAdapter.toJson(writer, value.pAGE)

        writer.name("THUMBNAILS-big")
        nullableStringAdapter.toJson(writer, value.tHUMBNAILSBig)

        writer.name("AUTOTITLE_B")
        nullableListOfNullableStringAdapter.toJson(writer, value.aUTOTITLEB)

        writer.name("THUMBNAILS-med")
        nullableStringAdapter.toJson(writer, value.tHUMBNAILSMed)

        writer.name("HEADING_B")
        nullableListOfNullableStringAdapter.toJson(writer, value.hEADINGB)

        writer.name("SORTKEY_N")
        nullableListOfNullableLongAdapter.toJson(writer, value.sORTKEYN)

        writer.name("TESTATA")
        nullableListOfNullableStringAdapter.toJson(writer, value.tESTATA)

        writer.name("docid")
        nullableStringAdapter.toJson(writer, value.docid)

        writer.name("SUMMARY_B")
        nullableListOfNullableStringAdapter.toJson(writer, value.sUMMARYB)

        writer.name("LINK")
        nullableListOfNullableStringAdapter.toJson(writer, value.lINK)

        writer.name("TITLE_B")
        nullableListOfNullableStringAdapter.toJson(writer, value.tITLEB)

        writer.name("PUBLICDATE_N")
        nullableListOfNullableLongAdapter.toJson(writer, value.pUBLICDATEN)

        writer.name("EDITION")
        nullableListOfNullableStringAdapter.toJson(writer, value.eDITION)

        writer.endObject()
    }
}
