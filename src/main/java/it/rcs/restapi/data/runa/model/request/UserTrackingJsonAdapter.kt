/*
 * Moshi adapter that converts between a JSON object and `UserTracking`, with `trackingChannel` as
 * the only known key. Other keys are skipped. If the key is missing, its bit stays set in the mask
 * and a cached reflective defaults constructor supplies the declared default. Writing always emits
 * the one name.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserTrackingJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserTracking>() {
    private val options: JsonReader.Options = JsonReader.Options.of("trackingChannel")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "trackingChannel")

    @Volatile
    private var constructorRef: Constructor<UserTracking>? = null

    /**
     * 34 is the exact length of "GeneratedJsonAdapter(UserTracking)".
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("UserTracking").append(')')
    }

    override fun fromJson(reader: JsonReader): UserTracking {
        var trackingChannel: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    trackingChannel = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Bit cleared means the property was read, so no default is needed
        return if (mask0 == -2) {
            UserTracking(
                trackingChannel = trackingChannel
            )
        } else {
            // The defaults constructor's parameters are `String`, the `Int` mask and the marker,
            // which is passed as null.
            val localConstructor: Constructor<UserTracking> = this.constructorRef ?:
            UserTracking::class.java.getDeclaredConstructor(String::class.java, Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                trackingChannel,
                mask0,
                null
            )
        }
    }

    /**
     * Throws on a null `UserTracking`; wrap this adapter with `nullSafe()` to write nulls.
     */
    override fun toJson(writer: JsonWriter, value_: UserTracking?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("trackingChannel")
        nullableStringAdapter.toJson(writer, value_.trackingChannel)
        writer.endObject()
    }
}
