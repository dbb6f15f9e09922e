/*
 * Converts Item to and from JSON objects with Moshi, handing each property to a nullable Int,
 * non-null String or nullable String adapter obtained when the adapter is constructed. fromJson
 * matches keys against a fixed option list and records in a bit mask which properties were seen.
 * It then builds the Item through the normal constructor if every key was present, or otherwise
 * through Kotlin's synthetic defaults constructor, found by reflection and cached. toJson writes
 * the seven JSON keys in a fixed order, and menu_name never appears in JSON.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Item>() {
    /**
     * selectName returns an index into this list, so reordering it changes which branch in
     * fromJson handles each key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("visibility",
            "name", "icon", "action", "id", "visibility_name", "priority")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
            emptySet(), "visibility")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "name")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "item_icon")

    @Volatile
    private var constructorRef: Constructor<Item>? = null

    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Item").append(')') }

    override fun fromJson(reader: JsonReader): Item {
        var visibility: Int? = null
        var name: String? = null
        var item_icon: String? = null
        var action: String? = null
        var id: Int? = null
        var visibilityName: String? = null
        var priority: Int? = null
        // Every bit starts set, meaning "use the default". Reading a key clears its bit: bit 0 for
        // visibility up to bit 7 for priority. Bit 5 belongs to menu_name, which is never read, so
        // it stays set.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    visibility = this.nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    // An explicit JSON null for name throws here, whereas a missing name key falls
                    // back to the declared default "".
                    name = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                            "name", reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    item_icon = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    action = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    id = this.nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    visibilityName = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                6 -> {
                    priority = this.nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff20 is -1 with bits 0 to 4, 6 and 7 cleared, meaning every JSON key was seen.
        // Only bit 5 remains, and the plain constructor fills menu_name with its default.
        if (mask == 0xffffff20.toInt()) {
            // All JSON properties present, invoke the constructor
            val result = Item(visibility = visibility, name = name as String, item_icon = item_icon,
                action = action, id = id, visibilityName = visibilityName, priority = priority)
            return result
        }

        // Some properties missing: use the defaults constructor with the mask of absent ones
        return this.constructorRef?.run {
            // The defaults constructor takes the eight properties, the mask and a marker argument.
            // Set bits select defaults, so JSON lacking icon and priority gives mask 0xffffffa4,
            // and those two plus menu_name take their declared defaults while the nulls passed for
            // them are ignored.
            newInstance(visibility, name, item_icon, action, id, null, visibilityName, priority,
                mask, null)
        } ?: Item::class.java.getDeclaredConstructor(Int::class.javaObjectType,
            String::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
                String::class.java, String::class.java, Int::class.javaObjectType, Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it
            }.newInstance(visibility, name, item_icon, action, id, null, visibilityName,
                    priority, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: Item?) {
        // A null Item is rejected. Wrapping the adapter with nullSafe() handles null before this
        // point is reached.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        // Keys are written in the same order as the options list, each through the adapter
        // matching its type.
        writer.name("visibility")
        this.nullableIntAdapter.toJson(writer, value_.visibility)

        writer.name("name")
        this.stringAdapter.toJson(writer, value_.name)

        writer.name("icon")
        this.nullableStringAdapter.toJson(writer, value_.item_icon)

        writer.name("action")
        this.nullableStringAdapter.toJson(writer, value_.action)

        writer.name("id")
        this.nullableIntAdapter.toJson(writer, value_.id)

        writer.name("visibility_name")
        this.nullableStringAdapter.toJson(writer, value_.visibilityName)

        writer.name("priority")
        this.nullableIntAdapter.toJson(writer, value_.priority)

        writer.endObject()
    }
}
