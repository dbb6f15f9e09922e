/*
 * Sends the callback request as a form POST to callme, with the four form fields and the default
 * query params, and returns the raw response for the caller to check. A single instance is created
 * lazily with double-checked locking.
 */
package it.rcs.restapi.data.repository

import android.app.Application
import it.rcs.restapi.data.source.api.ApiHandler
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Asks customer care to call the user back.
 */
class RichiamamiRepository(private var application: Application) {

    suspend fun callRichiamami(nome: String, cognome: String, telefono: String, email: String): Response<ResponseBody> =
        ApiHandler.getInstance(application).getApiService().callRichiamami(
            ApiHandler.getInstance(application).buildDefaultParams(), nome, cognome, telefono, email)

    companion object {
        @Volatile private var instance: RichiamamiRepository? = null

        fun getInstance(application: Application): RichiamamiRepository =
            instance ?: synchronized(this) {
                instance ?: RichiamamiRepository(application).also { instance = it }
            }
    }
}
