/*
 * Converts Subscribed to and from JSON objects through Moshi. fromJson walks the object key by
 * key, matches each name against options, reads the value with one of two shared delegate adapters
 * and records in a bit mask which fields were seen. The mask decides whether the data class
 * constructor is called directly or through the reflective constructor that fills unseen fields
 * with their declared defaults. toJson writes all ten keys in a fixed order with the same
 * delegates.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION")
internal class SubscribedJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Subscribed>() {
    /**
     * The positions here are what selectName returns, so indexes 0 to 9 must line up with the when
     * branches and their mask bits below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("canaccess", "desc", "end",
            "fulldesc", "pid", "start", "deactivationdate", "recursionstatus",
            "accessforbiddencode", "accessforbiddenreason")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "canaccess")

    /**
     * One String adapter serves all nine string fields, even though it is labelled desc.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "desc")

    @Volatile
    private var constructorRef: Constructor<Subscribed>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("Subscribed").append(')')
    }

    override fun fromJson(reader: JsonReader): Subscribed {
        // Starts with all 32 bits set. Reading field i (index 0 to 9) clears bit i, so a bit still
        // set afterwards means that key never appeared.
        var mask = -1
        var canaccess: Boolean? = null
        var desc: String? = null
        var end: String? = null
        var fulldesc: String? = null
        var pid: String? = null
        var start: String? = null
        var deactivationdate: String? = null
        var recursionstatus: String? = null
        var accessforbiddenCode: String? = null
        var accessforbiddenReason: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Drops an unrecognised key together with its whole value, including any
                    // nested object or array.
                    reader.skipValue()
                }
                0 -> {
                    // A key repeated in the JSON overwrites the earlier value. An explicit JSON
                    // null still clears the bit, so a null read from the document is tracked apart
                    // from a missing key.
                    canaccess = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    desc = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    end = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    fulldesc = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    pid = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    start = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    deactivationdate = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    recursionstatus = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }
                8 -> {
                    accessforbiddenCode = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> {
                    accessforbiddenReason = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffdff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffc00 is the start value with exactly the low ten bits cleared, meaning every key
        // was present. Example: an object with only desc and pid clears bits 1 and 4, leaving mask
        // = 0xffffffed, so the else branch runs.
        return if (mask == 0xfffffc00.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            Subscribed(
                    canaccess = canaccess,
                    desc = desc,
                    end = end,
                    fulldesc = fulldesc,
                    pid = pid,
                    start = start,
                    deactivationdate = deactivationdate,
                    recursionstatus = recursionstatus,
                    accessforbiddenCode = accessforbiddenCode,
                    accessforbiddenReason = accessforbiddenReason)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<Subscribed> = this.constructorRef ?:
                    Subscribed::class.java.getDeclaredConstructor(Boolean::class.javaObjectType, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // The trailing mask and null marker let the constructor substitute the default for
            // each field whose bit is still set. With 0xffffffed the eight absent fields take
            // their defaults, which here are all null.
            localConstructor.newInstance(
                    canaccess,
                    desc,
                    end,
                    fulldesc,
                    pid,
                    start,
                    deactivationdate,
                    recursionstatus,
                    accessforbiddenCode,
                    accessforbiddenReason,
                    mask,
                    null
            )
        }
    }

    /**
     * Rejects a null Subscribed outright; callers that may pass null need the nullSafe wrapper
     * named in the message.
     */
    override fun toJson(writer: JsonWriter, value_: Subscribed?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every property is written, null or not. Whether a null value actually appears in the
        // output depends on the writer's serializeNulls setting.
        writer.name("canaccess")
        nullableBooleanAdapter.toJson(writer, value_.canaccess)
        writer.name("desc")
        nullableStringAdapter.toJson(writer, value_.desc)
        writer.name("end")
        nullableStringAdapter.toJson(writer, value_.end)
        writer.name("fulldesc")
        nullableStringAdapter.toJson(writer, value_.fulldesc)
        writer.name("pid")
        nullableStringAdapter.toJson(writer, value_.pid)
        writer.name("start")
        nullableStringAdapter.toJson(writer, value_.start)
        writer.name("deactivationdate")
        nullableStringAdapter.toJson(writer, value_.deactivationdate)
        writer.name("recursionstatus")
        nullableStringAdapter.toJson(writer, value_.recursionstatus)
        writer.name("accessforbiddencode")
        nullableStringAdapter.toJson(writer, value_.accessforbiddenCode)
        writer.name("accessforbiddenreason")
        nullableStringAdapter.toJson(writer, value_.accessforbiddenReason)
        writer.endObject()
    }
}
