/*
 * Reads and writes BoxPromo as a JSON object with a single "offers" key that holds a list of
 * BoxPromoItem. It uses the same approach as the item adapter. A one-bit mask records whether
 * "offers" appeared. If it did, the plain constructor is called. If not, a cached reflective
 * constructor is called so that BoxPromo's own default for offers applies.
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

@Suppress("NullableBooleanElvis", "DEPRECATION")
class BoxPromoJsonAdapter(moshi: Moshi) : JsonAdapter<BoxPromo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("offers")

    /**
     * The list adapter reads each element with Moshi's adapter for BoxPromoItem, which is
     * BoxPromoItemJsonAdapter for that model class.
     */
    private val nullableListOfBoxPromoItemAdapter: JsonAdapter<List<BoxPromoItem>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, BoxPromoItem::class.java),
        emptySet(),
        "offers"
    )

    @Volatile
    private var constructorRef: Constructor<BoxPromo>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("BoxPromo").append(')')
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): BoxPromo {
        var offers = null as List<BoxPromoItem>?
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    offers = nullableListOfBoxPromoItemAdapter.fromJson(reader)
                    mask = mask and 0x00000001.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe means bit 0 was cleared, so "offers" was present, even if its value was null.
        if (mask == 0xfffffffe.toInt()) {
            return BoxPromo(offers)
        } else {
            // Missing field falls back to its default via the synthetic constructor.
            val localConstructor: Constructor<BoxPromo> =
                this.constructorRef
                    ?: BoxPromo::class.java.getDeclaredConstructor(
                        List::class.java,
                        Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            // When "offers" was missing, mask is still -1 and bit 0 is set, so the constructor
            // ignores the null argument and uses the declared default.
            return localConstructor.newInstance(
                offers,
                mask,
                null
            )
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: BoxPromo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("offers")
        // The "offers" key is always written, and a null list is handled by the writer's null
        // policy.
        nullableListOfBoxPromoItemAdapter.toJson(writer, value_.offers)
        writer.endObject()
    }
}
