package it.rcs.restapi.extensions

import it.rcs.restapi.utils.Resource
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Create a Retrofit service, use `retrofit.create<T>()` to create the service interface for T with the configuration setup on the builder for retrofit.
 */
inline fun <reified T: Any>Retrofit.create() = create(T::class.java)

fun <ResultType> Response<ResultType>.toResource(): Resource<ResultType> {
    // Falls back to the HTTP status message when there is no error body.
    val errorResponse = errorBody()?.string() ?: message()
    return if (isSuccessful) {
        val data = body()
        // A successful response with a null body, such as 204, becomes an error.
        data?.let {
            Resource.success(data = data)
        } ?: Resource.error(errorResponse)
    } else {
        Resource.error(errorResponse)
    }
}
