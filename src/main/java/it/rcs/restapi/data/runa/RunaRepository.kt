/*
 * Provides a process-wide singleton that forwards Runa calls to a single RunaRemoteDataSource. Its
 * suspend methods return the data source's Response unchanged, typed as nullable.
 * Subscribe-and-update reuses the logout call. Token refresh is fire-and-forget: it launches its
 * own IO coroutine, switches to the main thread with the result, and returns nothing to the
 * caller.
 */
package it.rcs.restapi.data.runa

import android.app.Application
import it.rcs.restapi.data.runa.model.Runa
import it.rcs.restapi.data.runa.model.RunaLinks
import it.rcs.restapi.data.runa.model.UserLinks
import it.rcs.restapi.data.runa.model.request.RunaRequestBody
import it.rcs.restapi.data.runa.model.request.User
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

class RunaRepository(val application: Application) {

    companion object {
        @Volatile
        private var INSTANCE: RunaRepository? = null
        fun getInstance(application: Application): RunaRepository {

            // Double-checked locking: the volatile read skips the lock once the instance exists.
            // Only the first Application passed is used, and later arguments are ignored.
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: RunaRepository(application)
                INSTANCE = instance
                instance
            }
        }
    }

    private val remoteDataSource = RunaRemoteDataSource(application)

    suspend fun getRunaLink(): Response<Runa<RunaLinks>>? {
        return remoteDataSource.getRunaLink()
    }

    suspend fun makeRunaCall(
        fullUrl: String,
        requestBody: RunaRequestBody
    ): Response<Runa<UserLinks>>? {
        return remoteDataSource.makeRunaCall(fullUrl, requestBody)
    }

    suspend fun makeRunaCallLogout(
        fullUrl: String,
        requestBody: RunaRequestBody
    ): Response<Runa<Any>>? {
        return remoteDataSource.makeRunaCallLogout(fullUrl, requestBody)
    }

    suspend fun makeRunaCallGetData(
        fullUrl: String,
        requestBody: RunaRequestBody
    ): Response<Runa<User>>? {
        return remoteDataSource.makeRunaCallGetData(fullUrl, requestBody)
    }

    suspend fun makeRunaCallSubscribeAndUpdate(
        fullUrl: String,
        requestBody: RunaRequestBody
    ): Response<Runa<Any>>? {
        // Delegates to the logout call, so subscribe-and-update requests share that service method
        // and its Runa<Any> response type.
        return remoteDataSource.makeRunaCallLogout(fullUrl, requestBody)
    }

    fun makeRunaCallRefreshToken(fullUrl: String, requestBody: RunaRequestBody) {
        // Each call creates a new scope that no lifecycle owns. The empty exception handler
        // absorbs exceptions from the request, such as a network failure, so nothing is thrown or
        // reported to the caller.
        CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }).launch {
            val responseRunaRefreshToken =
                remoteDataSource.makeRunaCallRefreshToken(fullUrl, requestBody)
            withContext(Dispatchers.Main) {
                if (responseRunaRefreshToken.isSuccessful) {

                }
            }
        }
    }
}
