/*
 * Converts BoxPromoAction to and from JSON through one shared nullable String adapter. fromJson
 * keeps each matched key's value in a local and clears one mask bit per key it reads. If every key
 * appeared, it calls the normal constructor. Otherwise it uses the Kotlin default-arguments
 * constructor, which is looked up by reflection once and then cached. toJson writes all seven keys
 * in a fixed order.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Adapter pre-generato di BoxPromoAction di JSON.
 */
public class BoxPromoActionJsonAdapter(moshi: Moshi) : JsonAdapter<BoxPromoAction>() {
    /**
     * The index order must match the when branches in fromJson. selectName returns 0 for "type"
     * through 6 for "package", and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "newspaper", "edition",
            "issue", "page", "url", "package")

    /**
     * One adapter serves all seven fields because each one is a nullable String.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "type")

    @Volatile

    private var constructorRef: Constructor<BoxPromoAction>? = null
    /**
     * Capacity 36 is exactly the length of the resulting string.
     */
    override fun toString(): String = StringBuilder(36)
        .append("GeneratedJsonAdapter(").append("BoxPromoAction").append(')')
        .toString()

    override fun fromJson(reader: JsonReader): BoxPromoAction? {
        var type: String? = null
        var newspaper: String? = null
        var edition: String? = null
        var issue: String? = null
        var page: String? = null
        var url: String? = null
        var productCode: String? = null
        // All bits start set, and bit n is cleared when option n is read. Any set bit among the
        // low seven marks a missing key, and that parameter takes its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // ignora un nome che il lettore non conosce.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A key whose value is JSON null still clears its bit, so null is passed
                    // explicitly.
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    newspaper = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    edition = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    issue = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    page = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    productCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
            }
        }
        // -128 is -1 with bits 0 through 6 cleared, which is reached only when all seven keys were
        // read.
        reader.endObject()
        // all seven fields were present: no defaults needed
        if (mask0 == -128) {
            return BoxPromoAction(
                    type = type,
                    newspaper = newspaper,
                    edition = edition,
                    issue = issue,
                    page = page,
                    url = url,
                    productCode = productCode
                    )
        } else {
            // For example, with only "type" and "url" present, mask0 is -1 and ~1 and ~0x20 = -34,
            // so the other five take defaults. The signature is seven Strings, the int mask and
            // Moshi's marker type.
            val localConstructor: Constructor<BoxPromoAction> = this.constructorRef ?:
                    BoxPromoAction::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the marker parameter.
            return localConstructor.newInstance(
                    type,
                    newspaper,
                    edition,
                    issue,
                    page,
                    url,
                    productCode,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: BoxPromoAction?) {
        // A null value throws instead of being written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("newspaper")
        nullableStringAdapter.toJson(writer, value_.newspaper)
        writer.name("edition")
        nullableStringAdapter.toJson(writer, value_.edition)
        writer.name("issue")
        nullableStringAdapter.toJson(writer, value_.issue)
        writer.name("page")
        nullableStringAdapter.toJson(writer, value_.page)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        // The key "package" is written for productCode, mirroring the model's @Json name.
        writer.name("package")
        nullableStringAdapter.toJson(writer, value_.productCode)
        writer.endObject()
    }
}
