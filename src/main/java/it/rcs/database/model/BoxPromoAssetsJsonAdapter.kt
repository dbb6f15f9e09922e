/*
 * Converts BoxPromoAssets to and from JSON through one shared nullable String adapter. fromJson
 * tracks which of the three keys it read in a bit mask. If all three appeared it calls the normal
 * constructor; otherwise it uses the Kotlin default-arguments constructor, cached after the first
 * reflective lookup. toJson always writes all three keys.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Adapter pre-generato di BoxPromoAssets di JSON.
 */
public class BoxPromoAssetsJsonAdapter(moshi: Moshi) : JsonAdapter<BoxPromoAssets>() {
    /**
     * The order gives selectName indices 0 to 2, which the when branches in fromJson rely on.
     * Unknown keys yield -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("smartphone", "tablet_portrait",
            "tablet_landscape")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "smartphone")

    @Volatile

    private var constructorRef: Constructor<BoxPromoAssets>? = null
    override fun toString(): String = StringBuilder(36)
        .append("GeneratedJsonAdapter(").append("BoxPromoAssets").append(')')
        .toString()

    override fun fromJson(reader: JsonReader): BoxPromoAssets? {
        var smartphone: String? = null
        var tablet_portrait: String? = null
        var tablet_landscape: String? = null
        // Bits 0 to 2 are cleared as their keys are read. A bit still set means that parameter
        // takes its default.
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
                    smartphone = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    tablet_portrait = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    tablet_landscape = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        // -8 is -1 with the low three bits cleared, so it means all three keys were read.
        reader.endObject()
        // all three fields were present: no defaults needed
        if (mask0 == -8) {
            return BoxPromoAssets(
                    smartphone = smartphone,
                    tablet_portrait = tablet_portrait,
                    tablet_landscape = tablet_landscape
                    )
        } else {
            // For example, with only "smartphone" present, mask0 is -1 and ~1 = -2, so both tablet
            // fields take defaults through this constructor.
            val localConstructor: Constructor<BoxPromoAssets> = this.constructorRef ?:
                    BoxPromoAssets::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                    smartphone,
                    tablet_portrait,
                    tablet_landscape,
                    mask0,
                    null
            )
        }
    }

    /**
     * A null value throws instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: BoxPromoAssets?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("smartphone")
        nullableStringAdapter.toJson(writer, value_.smartphone)
        writer.name("tablet_portrait")
        nullableStringAdapter.toJson(writer, value_.tablet_portrait)
        writer.name("tablet_landscape")
        nullableStringAdapter.toJson(writer, value_.tablet_landscape)
        writer.endObject()
    }
}
