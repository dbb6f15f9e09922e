/*
 * Reads and writes ContentItem as a JSON object with Moshi's streaming API. fromJson matches each
 * key to an index in options, reads its value with one of four shared nullable adapters, and
 * records in a bitmask which keys appeared. If any key was missing, the object is built through
 * Kotlin's default-argument constructor, found by reflection and cached in constructorRef. toJson
 * writes every property back under the same key names.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ContentItemJsonAdapter(moshi: Moshi) : JsonAdapter<ContentItem>() {

    /**
     * The position of each name is the index selectName returns and the bit fromJson clears.
     * Reordering this list means renumbering the when branches and the mask constants together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "titolo", "foto", "data", "price_type", "registered", "content_url",
        "type", "pids", "uuid", "firma", "prodotto", "titolo_landscape",
        "titolo_mobile", "content_url_zip"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "titolo")
    private val nullableFotoAdapter: JsonAdapter<Foto?> = moshi.adapter(Foto::class.java, emptySet(), "foto")
    /**
     * javaObjectType asks for the boxed Integer, so a JSON null can become a null priceType; the
     * Boolean adapter below does the same.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "priceType")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "registered")

    /**
     * Capacity 33 is the exact length of the result: 21 characters for GeneratedJsonAdapter(, 11
     * for ContentItem and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ContentItem").append(')')
    }

    override fun fromJson(reader: JsonReader): ContentItem {
        reader.beginObject()
        var titolo: String? = null
        var foto: Foto? = null
        var data: String? = null
        var priceType: Int? = null
        var registered: Boolean? = null
        var contentUrl: String? = null
        var type: String? = null
        var pids: String? = null
        var uuid: String? = null
        var firma: String? = null
        var prodotto: String? = null
        var titoloLandscape: String? = null
        var titoloMobile: String? = null
        var contentUrlZip: String? = null
        // Each bit still set marks a field absent from the JSON, to be filled with its default
        var mask = -1
        // Keys may arrive in any order, and a repeated key is read again so its later value
        // replaces the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName returns -1 for a key not in options, and skipping both its name
                    // and its value means unknown keys never fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    titolo = nullableStringAdapter.fromJson(reader)
                    // Each branch clears bit n for option n: -2 is every bit but bit 0, -3 every
                    // bit but bit 1, -5 every bit but bit 2, and so on up to -8193 for bit 13.
                    mask = mask and -2
                }
                1 -> {
                    foto = nullableFotoAdapter.fromJson(reader)
                    mask = mask and -3
                }
                2 -> {
                    data = nullableStringAdapter.fromJson(reader)
                    mask = mask and -5
                }
                3 -> {
                    priceType = nullableIntAdapter.fromJson(reader)
                    mask = mask and -9
                }
                4 -> {
                    registered = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and -17
                }
                5 -> {
                    contentUrl = nullableStringAdapter.fromJson(reader)
                    mask = mask and -33
                }
                6 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask = mask and -65
                }
                7 -> {
                    pids = nullableStringAdapter.fromJson(reader)
                    mask = mask and -129
                }
                8 -> {
                    uuid = nullableStringAdapter.fromJson(reader)
                    mask = mask and -257
                }
                9 -> {
                    firma = nullableStringAdapter.fromJson(reader)
                    mask = mask and -513
                }
                10 -> {
                    prodotto = nullableStringAdapter.fromJson(reader)
                    mask = mask and -1025
                }
                11 -> {
                    titoloLandscape = nullableStringAdapter.fromJson(reader)
                    mask = mask and -2049
                }
                12 -> {
                    titoloMobile = nullableStringAdapter.fromJson(reader)
                    mask = mask and -4097
                }
                13 -> {
                    contentUrlZip = nullableStringAdapter.fromJson(reader)
                    mask = mask and -8193
                }
            }
        }

        reader.endObject()
        // -16384 is -1 with its low 14 bits cleared, reached only when all fourteen keys were
        // seen, so the primary constructor can be called directly. For example, if only foto was
        // missing, bit 1 stays set, mask is -16382 and the reflective path is taken.
        return if (mask == -16384) {
            ContentItem(
                titolo = titolo,
                foto = foto,
                data = data,
                priceType = priceType,
                registered = registered,
                contentUrl = contentUrl,
                type = type,
                pids = pids,
                uuid = uuid,
                firma = firma,
                prodotto = prodotto,
                titoloLandscape = titoloLandscape,
                titoloMobile = titoloMobile,
                contentUrlZip = contentUrlZip
            )
        }
        else {
            // Looks up the synthetic constructor Kotlin generates for default arguments, which
            // takes the fourteen property types, then an int bitmask and the marker class. The
            // constructor is stored in constructorRef after the first lookup.
            val localConstructor = this.constructorRef ?: ContentItem::class.java.getDeclaredConstructor(
                String::class.java,
                Foto::class.java,
                String::class.java,
                Int::class.javaObjectType,
                Boolean::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // The constructor uses the declared default for every property whose bit is still set,
            // and the final null fills the marker parameter. Because every default here is null,
            // missing keys end up null.
            localConstructor.newInstance(
                titolo,
                foto,
                data,
                priceType,
                registered,
                contentUrl,
                type,
                pids,
                uuid,
                firma,
                prodotto,
                titoloLandscape,
                titoloMobile,
                contentUrlZip,
                mask,
                null
            )
        }
    }

    /**
     * Volatile, so a constructor cached by one thread is visible to others; threads racing on the
     * first lookup each store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ContentItem>? = null

    /**
     * Writes all fourteen keys in the order of options, and null properties are written as JSON
     * null, which the writer drops unless serializeNulls is enabled.
     */
    override fun toJson(writer: JsonWriter, value_: ContentItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        
        writer.beginObject()
        writer.name("titolo")
        nullableStringAdapter.toJson(writer, value_.titolo)
        writer.name("foto")
        nullableFotoAdapter.toJson(writer, value_.foto)
        writer.name("data")
        nullableStringAdapter.toJson(writer, value_.data)
        writer.name("price_type")
        nullableIntAdapter.toJson(writer, value_.priceType)
        writer.name("registered")
        nullableBooleanAdapter.toJson(writer, value_.registered)
        writer.name("content_url")
        nullableStringAdapter.toJson(writer, value_.contentUrl)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("pids")
        nullableStringAdapter.toJson(writer, value_.pids)
        writer.name("uuid")
        nullableStringAdapter.toJson(writer, value_.uuid)
        writer.name("firma")
        nullableStringAdapter.toJson(writer, value_.firma)
        writer.name("prodotto")
        nullableStringAdapter.toJson(writer, value_.prodotto)
        writer.name("titolo_landscape")
        nullableStringAdapter.toJson(writer, value_.titoloLandscape)
        writer.name("titolo_mobile")
        nullableStringAdapter.toJson(writer, value_.titoloMobile)
        writer.name("content_url_zip")
        nullableStringAdapter.toJson(writer, value_.contentUrlZip)
        writer.endObject()
    }
}
