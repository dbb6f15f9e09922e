/*
 * Fetches autocomplete suggestions, either as free text or for a named field, through the service
 * from ApiHandler, and returns the raw Retrofit response. One instance is shared per process:
 * getInstance checks the volatile field, then locks and checks again, so only one repository is
 * built.
 */
package it.rcs.ricerca.viewmodel

import android.app.Application
import it.rcs.ricerca.api.ApiHandler
import okhttp3.ResponseBody
import retrofit2.Response

class AutocompleteRepository(application: Application) {

    private val webservice = ApiHandler.getApiService(application)

    suspend fun getSuggestion(value: String? = null): Response<ResponseBody> {
        return webservice.getSuggestion(ApiHandler.SUGGESTION_ENDPOINT, false, true, value)
    }

    suspend fun getSuggestionField(field: String, value: String? = null): Response<ResponseBody> {
        return webservice.getSuggestionField(ApiHandler.SUGGESTION_FIELD_ENDPOINT, false, true, field, value)
    }

    companion object {
        @Volatile
        private var INSTANCE: AutocompleteRepository? = null

        fun getInstance(application: Application) =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: AutocompleteRepository(application).also { INSTANCE = it }
            }

    }
}
