/*
 * Fetches notifications straight from the web service, with no local storage, and returns the raw
 * Retrofit Response wrapping CallResponse. The service is built with useCache false, and
 * getInstance shares one instance.
 */
package it.rcs.restapi.data.repository

import android.app.Application
import it.rcs.database.model.Notifications
import it.rcs.restapi.data.source.api.ApiHandler
import it.rcs.restapi.data.source.api.ApiInterfaces
import it.rcs.restapi.data.source.api.response.CallResponse
import retrofit2.Response

class NotificationsRepository(private var application: Application) {

    private val webservice: ApiInterfaces =
        ApiHandler.getInstance(application).getApiService(useCache = false)


    /**
     * Default params are rebuilt on every call, so each request carries the values current at that
     * moment.
     */
    suspend fun callNotifications(): Response<CallResponse<Notifications>> =
        webservice.getNotifications(
            false,
            false,
            params = ApiHandler.getInstance(application).buildDefaultParams()
        )

    companion object {

        @Volatile private var instance: NotificationsRepository? = null

        fun getInstance(application: Application): NotificationsRepository =
            instance ?: synchronized(this) {
                instance ?: NotificationsRepository(application).also { instance = it }
            }
    }
}
