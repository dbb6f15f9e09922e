/*
 * Converts UserLinks to and from JSON with Moshi. fromJson reads an object key by key and matches
 * each name against options by index. It hands each value to one shared LinksItem adapter and
 * records in a bitmask which keys appeared. It then calls the primary constructor when all seven
 * keys appeared, or a reflective defaults constructor otherwise. toJson writes the seven names in
 * the same fixed order, and the cached constructor is the only state kept between calls.
 */
package it.rcs.restapi.data.runa.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserLinksJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserLinks>() {
    /**
     * The index order here must match the when branches in fromJson: index 0 is logoutUser and
     * index 6 is validate.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("logoutUser", "subscribe",
            "updateUserData", "subscribeAndUpdateUserData", "getUserData", "refreshToken", "validate")

    /**
     * One adapter serves all seven properties, since they share the type LinksItem?.
     */
    private val nullableLinksItemAdapter: JsonAdapter<LinksItem?> =
            moshi.adapter<LinksItem?>(LinksItem::class.java, emptySet(), "logoutUser")

    /**
     * This is filled on the first fromJson that needs defaults; Volatile makes the cached
     * constructor visible to other threads, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<UserLinks>? = null

    /**
     * Capacity 31 is the exact length of GeneratedJsonAdapter(UserLinks).
     */
    override fun toString(): String = buildString(31) {
            append("GeneratedJsonAdapter(").append("UserLinks").append(')')
        }

    override fun fromJson(reader: JsonReader): UserLinks {
        var logoutUser0: LinksItem? = null
        var subscribe1: LinksItem? = null
        var updateUserData2: LinksItem? = null
        var subscribeAndUpdateUserData3: LinksItem? = null
        var getUserData4: LinksItem? = null
        var refreshToken5: LinksItem? = null
        var validate6: LinksItem? = null
        // Each bit still set marks a property absent from the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the option index, or -1 for a name not in options; unknown keys
            // are skipped along with their values so parsing continues.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    logoutUser0 = nullableLinksItemAdapter.fromJson(reader)

                    // A present key clears its bit even when its value is JSON null, so an
                    // explicit null is stored rather than falling back to the default.
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    subscribe1 = nullableLinksItemAdapter.fromJson(reader)

                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    updateUserData2 = nullableLinksItemAdapter.fromJson(reader)

                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    subscribeAndUpdateUserData3 = nullableLinksItemAdapter.fromJson(reader)

                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    getUserData4 = nullableLinksItemAdapter.fromJson(reader)

                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    refreshToken5 = nullableLinksItemAdapter.fromJson(reader)

                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    validate6 = nullableLinksItemAdapter.fromJson(reader)

                    mask0 = mask0 and 0x00000040.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffff80 is -1 with the low seven bits cleared, meaning every key appeared; if only
        // validate is missing, bit 0x40 stays set, mask0 is 0xffffffc0 and the else branch runs.
        return if (mask0 == 0xffffff80.toInt()) {
            UserLinks(
                    logoutUser = logoutUser0,
                    subscribe = subscribe1,
                    updateUserData = updateUserData2,
                    subscribeAndUpdateUserData = subscribeAndUpdateUserData3,
                    getUserData = getUserData4,
                    refreshToken = refreshToken5,
                    validate = validate6
                )
        } else {
            // Absent properties take their defaults through the synthetic constructor
            val localConstructor: Constructor<UserLinks> = this.constructorRef ?: UserLinks::class.java.getDeclaredConstructor(LinksItem::class.java, LinksItem::class.java,
                    LinksItem::class.java, LinksItem::class.java, LinksItem::class.java, LinksItem::class.java, LinksItem::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
            }
            // The arguments follow the Kotlin defaults constructor layout: the seven values, then
            // the mask whose set bits mark the parameters to replace with defaults, then null for
            // the marker parameter.
            localConstructor.newInstance(
                    logoutUser0,
                    subscribe1,
                    updateUserData2,
                    subscribeAndUpdateUserData3,
                    getUserData4,
                    refreshToken5,
                    validate6,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: UserLinks?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Names for all seven properties are always written in options order, and a null link is
        // passed to the LinksItem adapter like any other value.
        writer.beginObject()
        writer.name("logoutUser")
        nullableLinksItemAdapter.toJson(writer, value_.logoutUser)
        writer.name("subscribe")
        nullableLinksItemAdapter.toJson(writer, value_.subscribe)
        writer.name("updateUserData")
        nullableLinksItemAdapter.toJson(writer, value_.updateUserData)
        writer.name("subscribeAndUpdateUserData")
        nullableLinksItemAdapter.toJson(writer, value_.subscribeAndUpdateUserData)
        writer.name("getUserData")
        nullableLinksItemAdapter.toJson(writer, value_.getUserData)
        writer.name("refreshToken")
        nullableLinksItemAdapter.toJson(writer, value_.refreshToken)
        writer.name("validate")
        nullableLinksItemAdapter.toJson(writer, value_.validate)
        writer.endObject()
    }
}
