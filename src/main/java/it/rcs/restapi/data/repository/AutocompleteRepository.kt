package it.rcs.restapi.data.repository

import android.app.Application
import it.rcs.restapi.AppSession
import it.rcs.restapi.data.source.api.ApiHandler
import it.rcs.restapi.data.source.api.ApiInterfaces
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Repository for autocomplete suggest
 */
class AutocompleteRepository(private val application: Application) {

    private val webservice: ApiInterfaces = ApiHandler.getInstance(application).getApiService()

    /**
     * Call for suggest keywords autocomplete
     *
     * @param value is the input search
     * @return Response<ResponseBody>
     */
    suspend fun getSuggestion(value: String? = null): Response<ResponseBody> {
        // The endpoint is read from AppSession on every call, so a change there applies to the
        // next request. A null value is passed through unchanged.
        return webservice.getSuggestion(AppSession.endpointRicercaAutocomplete, false, true, value )
    }

    /**
     * Call for suggest keywords of a specific field
     *
     * @param value is the input search
     * @return Response<ResponseBody>
     */
    suspend fun getSuggestionField(field: String, value: String? = null): Response<ResponseBody> {
        return webservice.getSuggestionField(AppSession.endpointRicercaAutocompleteField, false, true, field, value )
    }

    companion object {

        // For Singleton instantiation
        @Volatile private var INSTANCE: AutocompleteRepository? = null

        fun getInstance(application: Application): AutocompleteRepository {
            // Double-checked locking keeps one shared instance, and its service is built once from
            // the first Application given.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: AutocompleteRepository(application)
                    .also { INSTANCE = it }
            }
        }
    }
}
