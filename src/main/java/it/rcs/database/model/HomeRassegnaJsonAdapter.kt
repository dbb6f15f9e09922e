/*
 * Reads and writes HomeRassegna as a JSON object whose only recognized key, homescreen, is handed
 * to a delegate Homescreen adapter. fromJson records in bit 0 of a mask whether the key appeared.
 * If it did, the ordinary constructor builds the result. If it did not, a cached, reflectively
 * found default-argument constructor builds it so the declared default is used.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HomeRassegnaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HomeRassegna>() {
    /**
     * Index 0 from selectName corresponds to homescreen; any other key yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("homescreen")

    private val nullableHomescreenAdapter: JsonAdapter<Homescreen?> =
            moshi.adapter(Homescreen::class.java, emptySet(), "homescreen")

    @Volatile
    private var constructorRef: Constructor<HomeRassegna>? = null

    /**
     * The capacity of 34 is the exact length of GeneratedJsonAdapter(HomeRassegna).
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("HomeRassegna").append(')')
    }

    @Suppress("RedundantNullableReturnType")
    override fun fromJson(reader: JsonReader): HomeRassegna {
        reader.beginObject()
        var homescreen: Homescreen? = null
        // Bit 0 is cleared once homescreen is read; an explicit JSON null still clears it and is
        // passed through as null.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // The nested object is parsed entirely by the delegate adapter, which leaves
                    // the reader positioned at the next key.
                    homescreen = nullableHomescreenAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
            }
        }
        reader.endObject()
        val result: HomeRassegna
        // 0xfffffffe means only bit 0 was cleared, that is, homescreen was present.
        if (mask0 == 0xfffffffe.toInt()) {
            result = HomeRassegna(
                homescreen = homescreen
            )
        } else {
            // The reflective lookup runs only while the cache is empty; a race merely stores the
            // same constructor twice.
            var localConstructor: Constructor<HomeRassegna>? = constructorRef
            val constructorToUse = if (localConstructor == null) {
                localConstructor = HomeRassegna::class.java.getDeclaredConstructor(Homescreen::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
                localConstructor
            } else {
                localConstructor
            }
            // mask0 of -1 marks homescreen as absent so the synthetic constructor supplies the
            // default; null fills the marker parameter.
            result = constructorToUse.newInstance(
                homescreen,
                mask0,
                null
            )
        }
        return result
    }

    /**
     * A null value throws instead of producing JSON null; the homescreen name is always written,
     * and null contents follow the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: HomeRassegna?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("homescreen")
        nullableHomescreenAdapter.toJson(writer, value_.homescreen)
        writer.endObject()
    }
}
