/*
 * Converts Privacy to and from a JSON object with the keys rcs, others and tracking. Each value
 * goes through one shared nullable Boolean adapter obtained from the Moshi instance. While
 * reading, a bitmask records which keys appeared, and the mask then decides which constructor
 * builds the result. Writing always emits all three keys. The reflective default-argument
 * constructor is looked up once and cached in constructorRef for later reads.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PrivacyJsonAdapter(moshi: Moshi) : JsonAdapter<Privacy>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "rcs", "others", "tracking"
    )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType, emptySet(), "rcs"
    )

    @Volatile
    private var constructorRef: Constructor<Privacy>? = null

    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Privacy").append(')')
    }

    override fun fromJson(reader: JsonReader): Privacy {
        // Starts with every bit set. Bits 0, 1 and 2 stand for rcs, others and tracking, and a bit
        // still set at the end tells the constructor to use that parameter's default.
        var mask = -1
        var rcs: Boolean? = null
        var others: Boolean? = null
        var tracking: Boolean? = null

        reader.beginObject()

        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any other name; that value
            // is skipped so unknown keys don't fail the read.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    rcs = nullableBooleanAdapter.fromJson(reader)
                    // Clears bit 0 even when the JSON value is null, because the key was present.
                    // A repeated key overwrites the earlier value.
                    mask = mask and 1.inv()
                }
                1 -> {
                    others = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    tracking = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
            }
        }

        reader.endObject()

        // With all three keys seen, the mask is -1 and not 7, which is -8, so the plain
        // constructor runs. For example, only rcs present gives a mask of -2, with bits 1 and 2
        // still set.
        return if (mask == -8) {
            Privacy(rcs, others, tracking)
        } else {
            // Kotlin's synthetic constructor takes the mask and a marker. It is found by
            // reflection the first time it is needed and stored for later reads. The field is
            // volatile, so the stored reference is visible across threads.
            val localConstructorRef = constructorRef ?: Privacy::class.java.getDeclaredConstructor(
                java.lang.Boolean::class.java,
                java.lang.Boolean::class.java,
                java.lang.Boolean::class.java,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            localConstructorRef.newInstance(
                rcs,
                others,
                tracking,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Privacy?) {
        // Nulls are refused here; callers that need a null written wrap this adapter with
        // nullSafe().
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("rcs")
        nullableBooleanAdapter.toJson(writer, value_.rcs)
        writer.name("others")
        nullableBooleanAdapter.toJson(writer, value_.others)
        writer.name("tracking")
        nullableBooleanAdapter.toJson(writer, value_.tracking)
        writer.endObject()
    }
}
