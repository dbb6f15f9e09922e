/*
 * Forwards one store purchase to the purchase endpoint as form fields. It uses the query params
 * from buildParamsBuy rather than the default ones. The response comes back raw, so the caller
 * checks the status and body; a single instance is shared, built on the first getInstance.
 */
package it.rcs.restapi.data.repository

import android.app.Application
import it.rcs.restapi.data.source.api.ApiHandler
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Sends a store purchase to the server, which checks it and binds it to the device.
 */
class PurchaseSaveRepository(private var application: Application) {

    suspend fun callDeviceBuy(marketplaceCode: String, hash: String, signedData: String, signature: String): Response<ResponseBody> =
        ApiHandler.getInstance(application).getApiService().callDeviceBuy(
            ApiHandler.getInstance(application).buildParamsBuy(), marketplaceCode, hash, signedData, signature)

    companion object {
        @Volatile private var instance: PurchaseSaveRepository? = null

        fun getInstance(application: Application): PurchaseSaveRepository =
            instance ?: synchronized(this) {
                instance ?: PurchaseSaveRepository(application).also { instance = it }
            }
    }
}
