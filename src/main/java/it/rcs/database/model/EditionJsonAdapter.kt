/*
 * Converts Edition objects to and from JSON objects keyed description, order, issues and edition,
 * passing each value to a Moshi adapter built once in the constructor. While reading, a bit mask
 * records which of the three constructor fields appeared. When all three did, the primary
 * constructor builds the object; otherwise a default-argument constructor, found by reflection and
 * cached, builds it. The edition value is assigned to the result afterwards because it is not a
 * constructor parameter.
 */
package it.rcs.database.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EditionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Edition>() {
    /**
     * The key order fixes the indexes selectName returns: 0 for description, 1 for order, 2 for
     * issues and 3 for edition.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("description", "order", "issues",
            "edition")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "description")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "order")

    private val nullableListOfNullableIssueAdapter: JsonAdapter<List<Issue?>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Issue::class.java), emptySet(),
            "issues")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "edition")

    /**
     * fromJson fills this lazily; if two threads race, both look up and store an equivalent
     * constructor.
     */
    @Volatile
    private var constructorRef: Constructor<Edition>? = null

    /**
     * The capacity of 29 is the exact length of GeneratedJsonAdapter(Edition).
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Edition").append(')')
    }

    @Suppress("RedundantNullableReturnType")
    override fun fromJson(reader: JsonReader): Edition {
        reader.beginObject()
        var description: String? = null
        var order: Int? = null
        var issues: List<Issue?>? = null
        var edition: String? = null
        // Starts with every bit set; reading a constructor field clears its bit, so a bit still
        // set means that field was absent and takes its default.
        var mask0 = -1
        while (reader.hasNext()) {
            // Unknown keys return -1 and are skipped together with their values; a repeated key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    order = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    issues = nullableListOfNullableIssueAdapter.fromJson(
                        reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    // An explicit JSON null fails here. Edition leaves mask0 untouched because it
                    // is not passed to the constructor.
                    edition = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("edition",
                            "edition", reader)
                }
            }
        }
        reader.endObject()
        val result: Edition
        // All three defaultable fields present: the primary constructor can be used directly.
        if (mask0 == 0xfffffff8.toInt()) {
            result = Edition(
                description = description,
                order = order,
                issues = issues as List<Issue>?
            )
        } else {
            // Example: JSON with only order gives mask0 = -1 and not 2 = 0xfffffffd; bits 0 and 2
            // stay set, so description and issues receive their defaults.
            var localConstructor: Constructor<Edition>? = constructorRef
            val constructorToUse = if (localConstructor == null) {
                localConstructor = Edition::class.java.getDeclaredConstructor(String::class.java,
                        Int::class.javaObjectType, List::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
                localConstructor
            } else {
                localConstructor
            }
            // Arguments follow the synthetic constructor's signature: the three fields, the mask,
            // then null for the marker parameter.
            result = constructorToUse.newInstance(
                description,
                order,
                issues,
                mask0,
                null
            )
        }
        // An absent edition key keeps the value the constructed object already holds.
        result.edition = edition ?: result.edition
        return result
    }

    /**
     * Writes all four keys in a fixed order; whether null-valued entries appear depends on the
     * writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: Edition?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("order")
        nullableIntAdapter.toJson(writer, value_.order)
        writer.name("issues")
        nullableListOfNullableIssueAdapter.toJson(writer, value_.issues)
        writer.name("edition")
        stringAdapter.toJson(writer, value_.edition)
        writer.endObject()
    }
}
