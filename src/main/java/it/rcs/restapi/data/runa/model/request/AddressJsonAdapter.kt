/*
 * Converts Address to and from a JSON object with seven string keys. fromJson reads keys in any
 * order into locals and clears one bit of mask0 for each key found. When all seven were present it
 * calls the ordinary constructor. Otherwise it calls Kotlin's synthetic default-argument
 * constructor, looked up by reflection once and kept in constructorRef, so missing keys get their
 * declared defaults. toJson writes all seven keys and rejects a null Address.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class AddressJsonAdapter(moshi: Moshi) : JsonAdapter<Address>() {
    /**
     * Option indexes 0 to 6 follow this key order and must match the when branches and the bit
     * each branch clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "toponymId", "street", "streetNumber", "city", "provinceId", "zipCode",
        "countryId"
    )

    /**
     * One nullable String adapter serves all seven fields, because each is String?.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java,
        emptySet(), "toponymId"
    )

    @Volatile
    private var constructorRef: Constructor<Address>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Address)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): Address {
        var toponymId: String? = null
        var street: String? = null
        var streetNumber: String? = null
        var city: String? = null
        var provinceId: String? = null
        var zipCode: String? = null
        var countryId: String? = null
        // Bit i stands for constructor parameter i, and -1 starts with all seven marked as
        // defaulted.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped; a repeated known key overwrites the earlier value,
                    // and its bit stays cleared.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    toponymId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    street = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    streetNumber = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    city = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    provinceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    zipCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    countryId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff80 has only the low seven bits cleared, which means all seven keys were present.
        // For example, JSON with only city and zipCode gives 0xffffffff & 0xfffffff7 & 0xffffffdf
        // = 0xffffffd7. That fails this check, so the reflective path defaults toponymId, street,
        // streetNumber, provinceId and countryId.
        if (mask0 == 0xffffff80.toInt()) {
            return Address(
                toponymId = toponymId,
                street = street,
                streetNumber = streetNumber,
                city = city,
                provinceId = provinceId,
                zipCode = zipCode,
                countryId = countryId,
            )
        } else {
            // The synthetic constructor takes the seven values, the mask and a marker parameter;
            // it is cached after the first lookup.
            val localConstructor: Constructor<Address> =
                this.constructorRef
                    ?: Address::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also {
                        this.constructorRef = it
                    }
            // Values passed for parameters whose bit is still set are ignored and replaced by
            // their defaults.
            return localConstructor.newInstance(
                toponymId,
                street,
                streetNumber,
                city,
                provinceId,
                zipCode,
                countryId,
                mask0,
                null
            )
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: Address?) {
        if (value == null) {
            // Callers that need null support must wrap this adapter with nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written in declaration order. Null values still reach the String adapter,
        // and the writer's serializeNulls setting decides whether they appear.
        writer.beginObject()
        writer.name("toponymId")
        nullableStringAdapter.toJson(writer, value.toponymId)
        writer.name("street")
        nullableStringAdapter.toJson(writer, value.street)
        writer.name("streetNumber")
        nullableStringAdapter.toJson(writer, value.streetNumber)
        writer.name("city")
        nullableStringAdapter.toJson(writer, value.city)
        writer.name("provinceId")
        nullableStringAdapter.toJson(writer, value.provinceId)
        writer.name("zipCode")
        nullableStringAdapter.toJson(writer, value.zipCode)
        writer.name("countryId")
        nullableStringAdapter.toJson(writer, value.countryId)
        writer.endObject()
    }
}
