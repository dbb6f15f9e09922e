/*
 * Runs a text search on the server. A single repository is shared and built on first use. It
 * passes the query map and AppSession.endpointRicerca to the API service and returns the raw
 * response.
 */
package it.rcs.restapi.data.repository

import android.app.Application
import it.rcs.restapi.AppSession
import it.rcs.restapi.data.source.api.ApiHandler
import it.rcs.restapi.data.source.api.ApiInterfaces
import okhttp3.ResponseBody
import retrofit2.Response

class RisultatiRicercaRepository(application: Application) {

    companion object {
        @Volatile
        private var INSTANCE: RisultatiRicercaRepository? = null

        fun getInstance(application: Application): RisultatiRicercaRepository {
            // The second null check inside the lock stops two threads that both saw null from each
            // building an instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: RisultatiRicercaRepository(application).also { INSTANCE = it }
            }
        }
    }

    private val webservice: ApiInterfaces = ApiHandler.getInstance(application).getApiService()

    /**
     * Return search text result; the caller parses the body.
     */
    suspend fun getSearch(value: HashMap<String, String>): Response<ResponseBody> {
        return webservice.querySearch(AppSession.endpointRicerca, false, false, value)
    }

}
