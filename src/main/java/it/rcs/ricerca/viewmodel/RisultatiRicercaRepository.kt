/*
 * Wraps the search API service in one shared repository instance and forwards free-text search
 * queries to it. getInstance builds the service from the application only once. getSearch then
 * sends the caller's parameter map to querySearch at the search endpoint and returns the raw
 * Retrofit Response.
 */
package it.rcs.ricerca.viewmodel

import android.app.Application
import it.rcs.ricerca.api.ApiHandler
import it.rcs.ricerca.api.ApiInterfaces
import it.rcs.ricerca.model.search.SearchResult
import retrofit2.Response

class RisultatiRicercaRepository(application: Application) {

    companion object {
        /**
         * Volatile plus the recheck inside synchronized means two threads racing into getInstance
         * build only one repository.
         */
        @Volatile
        private var INSTANCE: RisultatiRicercaRepository? = null

        fun getInstance(application: Application): RisultatiRicercaRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: RisultatiRicercaRepository(application).also { INSTANCE = it }
            }
        }
    }

    private val webservice: ApiInterfaces = ApiHandler.getApiService(application)

    /**
     * Return search text result.
     */
    suspend fun getSearch(value: HashMap<String, String>): Response<SearchResult> {
        // The Response is returned as-is, so callers must check isSuccessful and body themselves.
        return webservice.querySearch(ApiHandler.SEARCH_ENDPOINT, false, false, value)
    }

}
