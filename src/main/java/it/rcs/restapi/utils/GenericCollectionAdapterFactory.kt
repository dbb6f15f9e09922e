/*
 * JsonAdapter factory that hands Moshi a GenericCollectionAdapter for parameterized types whose
 * raw type matches the configured collection class, returning null otherwise so Moshi tries other
 * factories.
 */
package it.rcs.restapi.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class GenericCollectionAdapterFactory<TCollection : Collection<*>>(
    private val collectionClazz: Class<TCollection>,
    private val createEmptyCollection: () -> MutableCollection<Any>
) : JsonAdapter.Factory {

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        val parametrizedType = type as? ParameterizedType ?: return null

        if (parametrizedType.rawType.typeName != collectionClazz.typeName) return null
        if (parametrizedType.actualTypeArguments.size != 1) return null

        // Only the raw item class is kept: for ArrayList<List<String>> the items use a plain List
        // adapter, losing String.
        @Suppress("UNCHECKED_CAST")
        val itemClazz = Types.getRawType(parametrizedType.actualTypeArguments[0]) as Class<Any>
        return GenericCollectionAdapter(itemClazz, moshi, createEmptyCollection)
    }
}
