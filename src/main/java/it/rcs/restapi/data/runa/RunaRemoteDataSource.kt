/*
 * Wraps the Runa API service obtained from ApiHandler and exposes one suspend call per Runa
 * operation, returning the raw Retrofit Response so callers inspect the status and body
 * themselves. Every call passes two leading false flags unchanged. The caller supplies the full
 * URL and request body, except for the link lookup, which builds its URL from the session's
 * endpoint template.
 */
package it.rcs.restapi.data.runa

import android.app.Application
import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.restapi.data.runa.model.Runa
import it.rcs.restapi.data.runa.model.RunaLinks
import it.rcs.restapi.data.runa.model.UserLinks
import it.rcs.restapi.data.runa.model.request.RunaRequestBody
import it.rcs.restapi.data.runa.model.request.User
import it.rcs.restapi.data.source.api.ApiHandler
import retrofit2.Response

class RunaRemoteDataSource(application: Application) {

    /**
     * Resolved once when the data source is constructed, so every call on this instance shares the
     * same service object.
     */
    private val webservice = ApiHandler.getInstance(application).getRunaApiService()

    suspend fun getRunaLink(): Response<Runa<RunaLinks>> {
        // The `{providerId}` placeholder is replaced case-sensitively with keyRuna; `!!` throws if
        // Params has no instance yet.
        return webservice.getRunaLink(
            AppSession.endpointRunaSso
                .replace("{providerId}", Params.getInstance()!!.keyRuna, false),
            false,
            false
        )
    }

    suspend fun makeRunaCall(
        fullUrl: String,
        requestBody: RunaRequestBody
    ): Response<Runa<UserLinks>> {
        return webservice.runaCall(false, false, fullUrl, requestBody)
    }

    suspend fun makeRunaCallLogout(
        fullUrl: String,
        requestBody: RunaRequestBody
    ): Response<Runa<Any>> {
        return webservice.runaCallLogout(false, false, fullUrl, requestBody)
    }

    suspend fun makeRunaCallGetData(
        fullUrl: String,
        requestBody: RunaRequestBody
    ): Response<Runa<User>> {
        return webservice.runaCallGetData(false, false, fullUrl, requestBody)
    }

    suspend fun makeRunaCallRefreshToken(
        fullUrl: String,
        requestBody: RunaRequestBody
    ): Response<Runa<User>> {
        // Refresh-token requests go through the same runaCallGetData service method as data
        // fetches, which is why the response is typed as Runa<User>.
        return webservice.runaCallGetData(false, false, fullUrl, requestBody)
    }
}
