/*
 * Moshi adapter that reads a JSON array into a collection built by a supplied factory and writes
 * any collection back as an array, delegating each element to the item type's adapter.
 */
package it.rcs.restapi.utils

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson

@Suppress("SpellCheckingInspection")
class GenericCollectionAdapter<TItem, TCollection : Collection<TItem>>(
    clazz: Class<TItem>,
    moshi: Moshi,
    private val createEmptyCollection: () -> TCollection
) : JsonAdapter<TCollection>() {
    private val typeAdapter: JsonAdapter<TItem> = moshi.adapter(clazz)

    @Suppress("UNCHECKED_CAST")
    @FromJson
    override fun fromJson(reader: JsonReader): TCollection? {
        // The factory's result must be mutable, otherwise this cast fails with a
        // ClassCastException.
        val collection = createEmptyCollection() as MutableCollection<TItem>

        reader.beginArray()
        while (reader.hasNext()) {
            val item = typeAdapter.fromJson(reader)
            // Null elements are dropped, so [1,null,2] reads back as two items.
            if (item != null) {
                collection.add(item)
            }
        }
        reader.endArray()
        return collection as TCollection
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: TCollection?) {
        writer.beginArray()
        value?.forEach {
            typeAdapter.toJson(writer, it)
        }
        writer.endArray()
    }
}
