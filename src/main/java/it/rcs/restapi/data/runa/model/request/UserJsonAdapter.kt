/*
 * Converts between JSON objects and `User` for Moshi, in both directions. Reading matches each key
 * against a fixed name table and hands the value to a per-type delegate adapter. A bitmask records
 * which properties appeared. When all twelve appeared, the primary constructor is called directly.
 * Otherwise a reflective defaults constructor, looked up once and cached, fills in the missing
 * ones. Writing emits all twelve names in a fixed order and passes each value, null or not, to the
 * same delegates.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserJsonAdapter(
    moshi: Moshi
) : JsonAdapter<User>() {
    /**
     * The index that `selectName` returns is a position in this list, and it must match the `when`
     * branches 0 to 11 in `fromJson`, so reordering names means renumbering those branches and
     * their mask bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("email", "birthDate",
        "userType", "privacy", "userDetails", "destinationUrl", "activationOptions", "idUser",
        "subscriptions", "lastModifiedDate", "registrationDate", "password")

    /**
     * A single String adapter serves email, birthDate, userType, destinationUrl and password;
     * "email" is only the field name given to Moshi's lookup.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "email")

    private val nullablePrivacyAdapter: JsonAdapter<Privacy?> = moshi.adapter(Privacy::class.java,
        emptySet(), "privacy")

    private val nullableUserDetailsAdapter: JsonAdapter<UserDetails?> =
        moshi.adapter(UserDetails::class.java, emptySet(), "userDetails")

    private val nullableActivationOptionsAdapter: JsonAdapter<ActivationOptions?> =
        moshi.adapter(ActivationOptions::class.java, emptySet(), "activationOptions")

    /**
     * `javaObjectType` asks for boxed `Integer`, so a JSON null can be read into the nullable
     * `idUser`.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "idUser")

    /**
     * Builds the runtime type `List<SubscriptionsItem>` so Moshi picks a list adapter that uses
     * the element type's adapter.
     */
    private val nullableListOfNullableSubscriptionsItemAdapter:
            JsonAdapter<List<SubscriptionsItem>?> = moshi.adapter(Types.newParameterizedType(List::
                class.java, SubscriptionsItem::class.java), emptySet(), "subscriptions")

    /**
     * Shared by lastModifiedDate and registrationDate, both boxed `Long` so null is allowed.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "lastModifiedDate")

    /**
     * Filled lazily on the first read that needs defaults; if two threads race, both look up the
     * same constructor and the last write stays.
     */
    @Volatile
    private var constructorRef: Constructor<User>? = null

    /**
     * The capacity 26 is the exact length of "GeneratedJsonAdapter(User)".
     */
    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("User").append(')')
    }

    override fun fromJson(reader: JsonReader): User {
        var email: String? = null
        var birthDate: String? = null
        var userType: String? = null
        var privacy: Privacy? = null
        var userDetails: UserDetails? = null
        var destinationUrl: String? = null
        var activationOptions: ActivationOptions? = null
        var idUser: Int? = null
        var subscriptions: List<SubscriptionsItem>? = null
        var lastModifiedDate: Long? = null
        var registrationDate: Long? = null
        var password: String? = null
        // All bits start set; each property read clears its own bit, even when its JSON value is
        // null, so an explicit null overrides a default while an absent key keeps it.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key yields -1; a repeated key is read again and the later value wins.
            when (reader.selectName(options)) {
                0 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    birthDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    userType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    privacy = nullablePrivacyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    userDetails = nullableUserDetailsAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    destinationUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    activationOptions = nullableActivationOptionsAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    idUser = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    subscriptions = nullableListOfNullableSubscriptionsItemAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    lastModifiedDate = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    registrationDate = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    password = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                -1 -> {
                    // Both the name and its value must be consumed, or the reader would be left in
                    // the middle of an entry.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // -4096 below is 0xFFFFF000, that is -1 with bits 0 to 11 cleared, one bit per property.
        reader.endObject()
        // All twelve bits cleared means every property was read, so no defaults are needed
        return if (mask0 == -4096) {
            User(
                email = email,
                birthDate = birthDate,
                userType = userType,
                privacy = privacy,
                userDetails = userDetails,
                destinationUrl = destinationUrl,
                activationOptions = activationOptions,
                idUser = idUser,
                subscriptions = subscriptions,
                lastModifiedDate = lastModifiedDate,
                registrationDate = registrationDate,
                password = password
            )
        } else {
            // Kotlin's synthetic defaults constructor takes the twelve properties, then an `Int`
            // mask, then a marker. Any set bit in the mask makes that parameter use its declared
            // default. For example, if only email and idUser were present, mask0 = -1 with bits 0
            // and 7 cleared = -130, and the other ten properties are defaulted.
            val localConstructor: Constructor<User> = this.constructorRef ?:
            User::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                String::class.java, Privacy::class.java, UserDetails::class.java, String::class.java,
                ActivationOptions::class.java, Int::class.javaObjectType, List::class.java,
                Long::class.javaObjectType, Long::class.javaObjectType, String::class.java, 
                Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the `DEFAULT_CONSTRUCTOR_MARKER` slot.
            localConstructor.newInstance(
                email, birthDate, userType, privacy, userDetails, destinationUrl, activationOptions,
                idUser, subscriptions, lastModifiedDate, registrationDate, password, mask0,
                null
            )
        }
    }

    /**
     * A null `User` is rejected here; a null-tolerant adapter comes from wrapping this one with
     * `nullSafe()`.
     */
    override fun toJson(writer: JsonWriter, value_: User?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("birthDate")
        nullableStringAdapter.toJson(writer, value_.birthDate)
        writer.name("userType")
        nullableStringAdapter.toJson(writer, value_.userType)
        writer.name("privacy")
        nullablePrivacyAdapter.toJson(writer, value_.privacy)
        writer.name("userDetails")
        nullableUserDetailsAdapter.toJson(writer, value_.userDetails)
        writer.name("destinationUrl")
        nullableStringAdapter.toJson(writer, value_.destinationUrl)
        writer.name("activationOptions")
        nullableActivationOptionsAdapter.toJson(writer, value_.activationOptions)
        writer.name("idUser")
        nullableIntAdapter.toJson(writer, value_.idUser)
        writer.name("subscriptions")
        nullableListOfNullableSubscriptionsItemAdapter.toJson(writer, value_.subscriptions)
        writer.name("lastModifiedDate")
        nullableLongAdapter.toJson(writer, value_.lastModifiedDate)
        writer.name("registrationDate")
        nullableLongAdapter.toJson(writer, value_.registrationDate)
        writer.name("password")
        nullableStringAdapter.toJson(writer, value_.password)
        writer.endObject()
    }
}
