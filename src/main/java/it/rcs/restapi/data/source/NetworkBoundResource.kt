/*
 * Drives one load of a cached resource and publishes each stage on a LiveData. build runs the
 * steps in order: justLoading, then loadFromDb, then either success with the stored value, or
 * loading with it followed by the network call, whose body is saved and read back from the
 * database. The subclass supplies the four hooks. build returns only after the last stage, so the
 * intermediate states reach callers only through asLiveData.
 */
package it.rcs.restapi.data.source

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import it.rcs.restapi.data.source.api.ApiEmptyResponse
import it.rcs.restapi.data.source.api.ApiErrorResponse
import it.rcs.restapi.data.source.api.ApiResponse
import it.rcs.restapi.data.source.api.ApiSuccessResponse
import it.rcs.restapi.utils.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Serves the stored value, and when shouldFetch asks for it, calls the network, stores the answer
 * and serves the stored value again. A failed call gives an error resource.
 */
abstract class NetworkBoundResource<ResultType, RequestType> {

    private val result = MutableLiveData<Resource<ResultType>>()

    @Suppress("UNCHECKED_CAST")
    suspend fun build(): NetworkBoundResource<ResultType, RequestType> {
        setValue(Resource.justLoading())
        val dbResult = loadFromDb()
        if (shouldFetch(dbResult)) {
            // The stored value, possibly null, goes out with the loading state while the call
            // runs; the unchecked cast lets a null through.
            setValue(Resource.loading(dbResult as ResultType))
            try {
                fetchFromNetwork()
            } catch (e: Exception) {
                setValue(Resource.error(e.message))
            }
        } else {
            setValue(Resource.success(dbResult as ResultType))
        }
        return this
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun fetchFromNetwork() {
        when (val apiResponse = ApiResponse.create(createCall())) {
            is ApiSuccessResponse -> {
                saveCallResult(apiResponse.body)
                // The reply is not served directly: the database is read again, so what is shown
                // is what was stored.
                setValue(Resource.success(loadFromDb() as ResultType))
            }
            is ApiEmptyResponse -> setValue(Resource.success(loadFromDb() as ResultType))
            is ApiErrorResponse -> setValue(Resource.error(apiResponse.errorMessage))
        }
    }

    private suspend fun setValue(newValue: Resource<ResultType>) {
        withContext(Dispatchers.Main.immediate) {
            // Runs on the main thread, as setting LiveData.value requires; a value equal to the
            // current one by equals is skipped, so observers are not notified twice.
            if (result.value != newValue) result.value = newValue
        }
    }

    fun asLiveData(): LiveData<Resource<ResultType>> = result

    protected abstract fun shouldFetch(data: ResultType?): Boolean

    protected abstract suspend fun createCall(): Response<RequestType>

    protected abstract suspend fun loadFromDb(): ResultType?

    protected abstract suspend fun saveCallResult(item: RequestType)
}
