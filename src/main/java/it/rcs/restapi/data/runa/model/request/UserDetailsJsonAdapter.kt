/*
 * Converts UserDetails to and from JSON objects with Moshi, passing each property to a nested
 * adapter fetched once in the constructor. Reading gathers the ten known keys into locals, skips
 * unknown keys and records in a bitmask which keys were seen. If every key appeared, the primary
 * constructor is called directly; otherwise a cached reflective constructor taking that mask
 * applies defaults to the absent ones. Writing emits all ten keys in a fixed order.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserDetailsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserDetails>() {
    /**
     * The position in this list is what selectName returns, so the order must match the when
     * branches in fromJson and the bit each branch clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "surname",
            "businessName", "businessType", "address", "phoneReference", "gender",
            "maritalStatusId", "taxNumber", "vatNumber")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "name")
    /**
     * Properties typed Any accept any JSON shape, which Moshi's Any adapter turns into maps,
     * lists, strings, booleans or doubles.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
            "businessName")
    private val nullableAddressAdapter: JsonAdapter<Address?> = moshi.adapter(Address::class.java,
            emptySet(), "address")
    private val nullablePhoneReferenceAdapter: JsonAdapter<PhoneReference?> =
            moshi.adapter(PhoneReference::class.java, emptySet(), "phoneReference")

    // Cached defaults constructor, looked up once when some fields are absent
    @Volatile
    private var constructorRef: Constructor<UserDetails>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("UserDetails").append(')')
    }

    override fun fromJson(reader: JsonReader): UserDetails {
        var name: String? = null
        var surname: String? = null
        var businessName: Any? = null
        var businessType: Any? = null
        var address: Address? = null
        var phoneReference: PhoneReference? = null
        var gender: String? = null
        var maritalStatusId: String? = null
        var taxNumber: String? = null
        var vatNumber: Any? = null
        // All bits start set, and each recognised key clears its own bit (name is bit 0 through
        // vatNumber bit 9), so a bit still set marks an absent property. A repeated key overwrites
        // the earlier value and clears the same bit again.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    surname = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    businessName = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    businessType = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    address = nullableAddressAdapter.fromJson(reader)
                    mask0 = mask0 and (16.inv())
                }
                5 -> {
                    phoneReference = nullablePhoneReferenceAdapter.fromJson(reader)
                    mask0 = mask0 and (32.inv())
                }
                6 -> {
                    gender = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (64.inv())
                }
                7 -> {
                    maritalStatusId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (128.inv())
                }
                8 -> {
                    taxNumber = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (256.inv())
                }
                9 -> {
                    vatNumber = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and (512.inv())
                }
                -1 -> {
                    // selectName returns -1 for a key not in options, and both the name and its
                    // value must be consumed so the reader lands on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffc00 has every bit set except the low ten, meaning all ten keys were present.
        // Example: only name and gender gives -1 and ~1 and ~64 = 0xffffffbe, which fails this
        // test and takes the reflective path.
        if (mask0 == 0xfffffc00.toInt()) {
            return UserDetails(
                name = name,
                surname = surname,
                businessName = businessName,
                businessType = businessType,
                address = address,
                phoneReference = phoneReference,
                gender = gender,
                maritalStatusId = maritalStatusId,
                taxNumber = taxNumber,
                vatNumber = vatNumber
            )
        } else {
            // The signature is the ten property types, then the Int mask and Moshi's constructor
            // marker, matching Kotlin's synthetic defaults constructor; if they differ,
            // getDeclaredConstructor throws NoSuchMethodException.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<UserDetails> = this.constructorRef ?:
                    UserDetails::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    Any::class.java, Any::class.java, Address::class.java, PhoneReference::class.java,
                    String::class.java, String::class.java, String::class.java, Any::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        // Concurrent first calls may each perform the lookup, and @Volatile makes
                        // the stored reference visible to other threads.
                        this.constructorRef = it
                    }
            // Set bits in mask0 tell the constructor which arguments to replace with their
            // declared defaults, and the trailing null fills the marker slot.
            return localConstructor.newInstance(
                name,
                surname,
                businessName,
                businessType,
                address,
                phoneReference,
                gender,
                maritalStatusId,
                taxNumber,
                vatNumber,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: UserDetails?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its value is null; whether those pairs appear in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("surname")
        nullableStringAdapter.toJson(writer, value_.surname)
        writer.name("businessName")
        nullableAnyAdapter.toJson(writer, value_.businessName)
        writer.name("businessType")
        nullableAnyAdapter.toJson(writer, value_.businessType)
        writer.name("address")
        nullableAddressAdapter.toJson(writer, value_.address)
        writer.name("phoneReference")
        nullablePhoneReferenceAdapter.toJson(writer, value_.phoneReference)
        writer.name("gender")
        nullableStringAdapter.toJson(writer, value_.gender)
        writer.name("maritalStatusId")
        nullableStringAdapter.toJson(writer, value_.maritalStatusId)
        writer.name("taxNumber")
        nullableStringAdapter.toJson(writer, value_.taxNumber)
        writer.name("vatNumber")
        nullableAnyAdapter.toJson(writer, value_.vatNumber)
        writer.endObject()
    }
}
