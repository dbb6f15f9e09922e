package it.rcs.restapi.data.repository

import android.app.Application
import it.rcs.database.model.Service
import it.rcs.restapi.data.source.api.ApiHandler
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import timber.log.Timber

/**
 * The app's configuration: the list of services, each a name and a URL.
 */
class ServiceRepository(private var application: Application) {

    /**
     * Runs on IO; the result is null on a non-2xx status or any exception.
     */
    suspend fun callServices(): Deferred<List<Service>?> {
        val handler = CoroutineExceptionHandler { _, exception ->
            Timber.d("$exception handled !")
        }
        return CoroutineScope(Dispatchers.IO + handler).async {
            try {
                val response = ApiHandler.getInstance(application).getApiService()
                    .getServices(ApiHandler.getInstance(application).buildDefaultParams())
                if (response.isSuccessful) response.body() else null
            } catch (e: Exception) {
                Timber.d(e)
                null
            }
        }
    }
}
