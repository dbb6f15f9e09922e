/*
 * Turns one JSON object into a BoxPromoItem and back. fromJson walks the object's keys, hands each
 * known key to a shared per-type adapter and records which keys it saw in a bit mask. If every key
 * was seen, it calls the normal constructor. Otherwise it passes the mask to the defaults-aware
 * constructor, which it looks up once by reflection and then caches. toJson writes all nine keys
 * in a fixed order.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

@Suppress("NullableBooleanElvis", "DEPRECATION")
class BoxPromoItemJsonAdapter(moshi: Moshi) : JsonAdapter<BoxPromoItem>() {
    /**
     * selectName returns the position of the key in this list, and that position is also the key's
     * bit in the mask, so the two must stay in the same order as the constructor parameters.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "priority", "user_cluster", "title",
        "background_color", "start_date", "end_date", "assets", "action"
    )

    /**
     * The id and priority fields share this adapter, and the five String fields share the next
     * one.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(), "id"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "user_cluster"
    )

    private val nullableBoxPromoAssetsAdapter: JsonAdapter<BoxPromoAssets?> = moshi.adapter(
        BoxPromoAssets::class.java,
        emptySet(),
        "assets"
    )

    private val nullableBoxPromoActionAdapter: JsonAdapter<BoxPromoAction?> = moshi.adapter(
        BoxPromoAction::class.java,
        emptySet(),
        "action"
    )

    /**
     * The constructor is resolved on first use and cached, and the field is volatile so other
     * threads see the stored reference. Concurrent first calls may each look it up, but each
     * stores the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<BoxPromoItem>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("BoxPromoItem").append(')')
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): BoxPromoItem {
        // Each local starts as null. mask starts at -1, which sets every bit and means no field
        // has been read yet.
        var id = null as Int?
        var priority = null as Int?
        var userCluster = null as String?
        var title = null as String?
        var backgroundColor = null as String?
        var startDate = null as String?
        var endDate = null as String?
        var assets = null as BoxPromoAssets?
        var action = null as BoxPromoAction?
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys return -1, and both the name and its whole value are skipped so the
            // reader stays on the next key.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = nullableIntAdapter.fromJson(reader)
                    // The bit is cleared even when the JSON value is null, so an explicit null
                    // counts as present. For example, reading only "id" and "title" gives -1 with
                    // bits 0 and 3 cleared, which is 0xfffffff6.
                    mask = mask and 0x00000001.inv()
                }
                1 -> {
                    priority = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x00000002.inv()
                }
                2 -> {
                    userCluster = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000004.inv()
                }
                3 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000008.inv()
                }
                4 -> {
                    backgroundColor = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000010.inv()
                }
                5 -> {
                    startDate = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000020.inv()
                }
                6 -> {
                    endDate = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000040.inv()
                }
                7 -> {
                    assets = nullableBoxPromoAssetsAdapter.fromJson(reader)
                    mask = mask and 0x00000080.inv()
                }
                8 -> {
                    action = nullableBoxPromoActionAdapter.fromJson(reader)
                    mask = mask and 0x00000100.inv()
                }
                else -> {
                }
            }
        }
        // 0xfffffe00 is -1 with its low nine bits cleared, one for each key in options.
        reader.endObject()
        // All nine fields present: call the primary constructor directly.
        if (mask == 0xfffffe00.toInt()) {
            return BoxPromoItem(
                id = id,
                priority = priority,
                user_cluster = userCluster,
                title = title,
                background_color = backgroundColor,
                start_date = startDate,
                end_date = endDate,
                assets = assets,
                action = action
            )
        } else {
            // Missing fields fall back to their defaults via the synthetic constructor.
            val localConstructor: Constructor<BoxPromoItem> =
                this.constructorRef
                    ?: BoxPromoItem::class.java.getDeclaredConstructor(
                        java.lang.Integer::class.java,
                        java.lang.Integer::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        BoxPromoAssets::class.java,
                        BoxPromoAction::class.java,
                        Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                        .also { this.constructorRef = it }
            // The last two arguments are the mask and the marker. In the mask, any bit still set
            // tells the constructor to use that parameter's default and ignore the value passed.
            // With mask 0xfffffff6, only id and title come from the JSON.
            return localConstructor.newInstance(
                id,
                priority,
                userCluster,
                title,
                backgroundColor,
                startDate,
                endDate,
                assets,
                action,
                mask,
                null
            )
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: BoxPromoItem?) {
        // Null input is rejected here, and nullSafe() wraps the adapter so it writes JSON null
        // instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The output always lists all nine keys in this order, whatever keys the input had.
        // Whether null values are written depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        nullableIntAdapter.toJson(writer, value_.id)
        writer.name("priority")
        nullableIntAdapter.toJson(writer, value_.priority)
        writer.name("user_cluster")
        nullableStringAdapter.toJson(writer, value_.user_cluster)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("background_color")
        nullableStringAdapter.toJson(writer, value_.background_color)
        writer.name("start_date")
        nullableStringAdapter.toJson(writer, value_.start_date)
        writer.name("end_date")
        nullableStringAdapter.toJson(writer, value_.end_date)
        writer.name("assets")
        nullableBoxPromoAssetsAdapter.toJson(writer, value_.assets)
        writer.name("action")
        nullableBoxPromoActionAdapter.toJson(writer, value_.action)
        writer.endObject()
    }
}
