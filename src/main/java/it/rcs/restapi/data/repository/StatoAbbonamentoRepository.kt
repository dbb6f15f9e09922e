/*
 * Lists the devices bound to the subscription and resets them. Both calls go through one
 * webservice built without cache, and each call takes fresh default params. The responses come
 * back raw, wrapped in CallResponse, so checking the status is up to the caller.
 */
package it.rcs.restapi.data.repository

import android.app.Application
import it.rcs.database.model.UserDevices
import it.rcs.restapi.data.source.api.ApiHandler
import it.rcs.restapi.data.source.api.response.CallResponse
import retrofit2.Response

/**
 * The devices bound to the user's subscription, and their reset.
 */
class StatoAbbonamentoRepository(private var application: Application) {

    private val webservice = ApiHandler.getInstance(application).getApiService(useCache = false)

    suspend fun getUserDevices(): Response<CallResponse<UserDevices>> =
        webservice.getUserDevices(ApiHandler.getInstance(application).buildDefaultParams())

    /**
     * The result type is CallResponse<Any>, so the body carries no typed data.
     */
    suspend fun resetUserDevices(): Response<CallResponse<Any>> =
        webservice.resetUserDevices(ApiHandler.getInstance(application).buildDefaultParams())

    companion object {
        @Volatile private var instance: StatoAbbonamentoRepository? = null

        fun getInstance(application: Application): StatoAbbonamentoRepository =
            instance ?: synchronized(this) {
                instance ?: StatoAbbonamentoRepository(application).also { instance = it }
            }
    }
}
