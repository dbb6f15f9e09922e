/*
 * Reads and writes a Newsstand as a JSON object with Moshi. fromJson matches each key against
 * options and decodes its value with one of four delegate adapters. For each of the eleven
 * constructor fields it sees, it clears one bit in mask. The mask then picks either the plain
 * constructor or a reflectively found defaults constructor, and name is assigned after
 * construction. toJson writes all twelve keys in a fixed order through the same delegates.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class NewsstandJsonAdapter(moshi: Moshi) : JsonAdapter<Newsstand>() {
    override fun toString(): String {
        // The capacity 31 is the result's exact length: 21 characters for the prefix, 9 for
        // Newsstand and 1 for the closing parenthesis.
        return StringBuilder(31).append("GeneratedJsonAdapter("
            ).append("Newsstand").append(')').toString()
    }

    /**
     * selectName returns a key's index in this list, so this order must match the when branches 0
     * to 11 in fromJson; reordering either side sends values into the wrong variables.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("newsstand_id", "newspapers",
        "type_id", "type_name", "cover", "icon", "kolumbus", "link", "promo", "text", "thumb",
        "name")

    /**
     * Shared by newsstand_id and type_id; it accepts JSON null and yields a boxed Int or null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "newsstandId")

    /**
     * Decodes newspapers as a List of Newspaper, using whatever adapter this Moshi instance holds
     * for Newspaper to decode each element.
     */
    private val nullableListOfNullableNewspaperAdapter:
        JsonAdapter<List<Newspaper?>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
        Newspaper::class.java), emptySet(), "newspapers")

    /**
     * Serves all eight nullable string keys, from type_name through thumb.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "typeName")

    /**
     * Used only for name; if it returns null for a JSON null, fromJson throws instead of storing
     * it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "name")

    /**
     * Caches the defaults constructor; volatile so a value stored by one thread is seen by others,
     * and concurrent first calls may each do the lookup and store.
     */
    @Volatile
    private var constructorRef: Constructor<Newsstand>? = null

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): Newsstand {
        // Each variable stays null until its key is read, so a key sent as JSON null and a missing
        // key give the same value here; only mask tells them apart.
        var newsstandId: Int? = null
        var newspapers: List<Newspaper?>? = null
        var typeId: Int? = null
        var typeName: String? = null
        var cover: String? = null
        var icon: String? = null
        var kolumbus: String? = null
        var link: String? = null
        var promo: String? = null
        var text: String? = null
        var thumb: String? = null
        var name: String? = null
        // Each bit cleared marks a constructor parameter that was present in the JSON
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown key: its name and whole value, nested objects or arrays included,
                    // are discarded so the reader stays positioned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    newsstandId = nullableIntAdapter.fromJson(reader)
                    // Key index i clears bit i, so this clears bit 0 and 0xfffffffe is -2 as an
                    // Int.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    newspapers = nullableListOfNullableNewspaperAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    typeId = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    typeName = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    cover = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    icon = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    kolumbus = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    link = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }
                8 -> {
                    promo = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffdff.toInt()
                }
                10 -> {
                    thumb = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffbff.toInt()
                }
                11 -> {
                    // name is not tracked in mask because it is not a constructor parameter; it is
                    // assigned to the finished instance instead.
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
            }
        }
        reader.endObject()
        // All eleven constructor keys seen clears bits 0 to 10, leaving 0xfffff800; any missing
        // key leaves its bit set and sends control to the else branch. A duplicate key clears the
        // same bit again and its last value wins.
        if (mask == 0xfffff800.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return Newsstand(
                newsstandId = newsstandId,
                newspapers = newspapers as List<Newspaper>?,
                typeId = typeId,
                typeName = typeName,
                cover = cover,
                icon = icon,
                kolumbus = kolumbus,
                link = link,
                promo = promo,
                text = text,
                thumb = thumb) .apply {
                    // Without a name key the instance keeps whatever name it was built with.
                    this.name = name ?: this.name
            }
        } else {
            // Looks up Kotlin's synthetic default-argument constructor: the eleven parameters,
            // then an int bitmask and a DefaultConstructorMarker. After one lookup is stored,
            // later calls reuse it.
            val localConstructor: Constructor<Newsstand> = this.constructorRef ?:
                Newsstand::class.java.getDeclaredConstructor(Int::class.javaObjectType, List::class.java, Int::class.javaObjectType,
                    String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).apply {
                    this@NewsstandJsonAdapter.constructorRef = this
                }
            // Every parameter whose bit is still set takes its declared default instead of the
            // null passed here. For example, JSON holding only newsstand_id and name gives mask
            // 0xfffffffe, so the other ten use their defaults; the marker argument is null.
            return localConstructor.newInstance(
            newsstandId,
            newspapers,
            typeId,
            typeName,
            cover,
            icon,
            kolumbus,
            link,
            promo,
            text,
            thumb,
            mask,
            null
        ) .apply {
            this.name = name ?: this.name
        }
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: Newsstand?) {
        // A null value is rejected here; wrapping this adapter with nullSafe() makes null produce
        // JSON null instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys go out in the same order as options; null properties pass through the nullable
        // adapters, and the writer's serializeNulls setting decides whether such keys appear.
        writer.name("newsstand_id")
        nullableIntAdapter.toJson(writer, value_.newsstandId)

        writer.name("newspapers")
        nullableListOfNullableNewspaperAdapter.toJson(writer, value_.newspapers)

        writer.name("type_id")
        nullableIntAdapter.toJson(writer, value_.typeId)

        writer.name("type_name")
        nullableStringAdapter.toJson(writer, value_.typeName)

        writer.name("cover")
        nullableStringAdapter.toJson(writer, value_.cover)

        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)

        writer.name("kolumbus")
        nullableStringAdapter.toJson(writer, value_.kolumbus)

        writer.name("link")
        nullableStringAdapter.toJson(writer, value_.link)

        writer.name("promo")
        nullableStringAdapter.toJson(writer, value_.promo)

        writer.name("text")
        nullableStringAdapter.toJson(writer, value_.text)

        writer.name("thumb")
        nullableStringAdapter.toJson(writer, value_.thumb)

        writer.name("name")
        stringAdapter.toJson(writer, value_.name)

        writer.endObject()
    }
}
