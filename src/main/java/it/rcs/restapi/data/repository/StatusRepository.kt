/*
 * Asks the server for this device's status on each call, getting a service with useCache = false
 * every time, and returns the raw response; the StatusData is not stored here.
 */
package it.rcs.restapi.data.repository

import android.app.Application
import it.rcs.database.model.StatusData
import it.rcs.restapi.data.source.api.ApiHandler
import it.rcs.restapi.data.source.api.response.CallResponse
import retrofit2.Response

/**
 * The subscription status of this device for the logged-in user.
 */
class StatusRepository(private var application: Application) {

    suspend fun callDeviceStatus(): Response<CallResponse<StatusData>> =
        ApiHandler.getInstance(application).getApiService(useCache = false)
            .getDeviceStatus(ApiHandler.getInstance(application).buildDefaultParams())

    /**
     * One shared instance per process; the second null check inside synchronized stops two threads
     * from both building it.
     */
    companion object {
        @Volatile private var instance: StatusRepository? = null

        fun getInstance(application: Application): StatusRepository =
            instance ?: synchronized(this) {
                instance ?: StatusRepository(application).also { instance = it }
            }
    }
}
