/*
 * Refreshes the device status through the repository and reports the outcome through an optional
 * string callback. The request runs on IO, and the response is handled back on Main. A successful
 * response is stored in AppSession and checked for a forbidden-access entry. A failed response
 * resets the login status and passes the error body through parseError. Any throwable ends with
 * the same generic message the coroutine handler sends.
 */
package it.rcs.de.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.load.HttpException
import com.google.gson.reflect.TypeToken
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import it.rcs.de.core.myApplicationContext
import it.rcs.restapi.AppSession
import it.rcs.restapi.data.repository.StatusRepository
import it.rcs.restapi.data.source.api.response.CallResponse
import it.rcs.utility.ClickCallBackInterface
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class DeviceStatusViewModel(application: Application) : AndroidViewModel(application) {

    private val deviceStatusRepository = StatusRepository.getInstance(application)

    /**
     * Passes "true" or ERROR_ACCESS_DEVICE to onSuccess, or a parsed message to onError; a null
     * callback means the refresh only updates AppSession.
     */
    fun updateDeviceStatus(callBackInterface: ClickCallBackInterface<String, String>? = null)
    {
        callDeviceStatus(callBackInterface)
    }

    /**
     * The handler logs and reports the error, so exceptions escaping the launch do not crash the app.
     */
    private fun callDeviceStatus(callBackInterface: ClickCallBackInterface<String, String>? = null) { viewModelScope.launch(
            Dispatchers.Main + CoroutineExceptionHandler {_, exception ->
                Timber.d("$exception handled !")
                callBackInterface?.onError("Impossibile completare il processo")
            }) {
        withContext(Dispatchers.IO) {
            val httpResponse = deviceStatusRepository.callDeviceStatus()
            // The response is handled on Main because the callbacks and AppSession updates run
            // from here.
            withContext(Dispatchers.Main) {

                try {
                    if (httpResponse.isSuccessful) {
                        AppSession.saveDeviceStatusResponse(httpResponse.body()?.result?.data)
                        // Finds the first subscription whose forbidden code equals
                        // ERROR_ACCESS_DEVICE; if one exists, the caller receives that code
                        // instead of "true".
                        val subscribed = httpResponse.body()?.result?.data?.subscribedList?.find { subscribedList ->
                            subscribedList?.accessforbiddenCode == ERROR_ACCESS_DEVICE
                        }
                        if(subscribed!=null)
                            callBackInterface?.onSuccess(ERROR_ACCESS_DEVICE)
                        else{ callBackInterface?.onSuccess("true") }
                    }
                    else{
                        // The login status is reset on any non-successful HTTP status, before the
                        // error is reported.
                        AppSession.resetLoginStatus(myApplicationContext)
                        val error = httpResponse.errorBody()?.string()
                        if (callBackInterface != null) {
                            // A null error body makes the !! throw, which the Throwable branch
                            // turns into the generic message.
                            callBackInterface.onError(parseError(error!!))
                        }
                        Timber.e("Error: ${httpResponse.code()} \n ${httpResponse.message()}")
                    }
                }
                catch (e: HttpException) {
                    var exception = "Exception ${e.message}"
                    print(exception)
                } catch (e: Throwable) {
                    print("Ooops: Something else went wrong")
                    callBackInterface?.onError("Impossibile completare il processo")
                }
            }
        }
    }
    }

    @Suppress("SameParameterValue")
    private fun parseError(response : String) : String{
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val listMyData: Type = object :
            TypeToken<CallResponse<Any>>() {}.type
        val jsonAdapter : JsonAdapter<CallResponse<Any>> =
            moshi.adapter<CallResponse<Any>>(listMyData)
        val call = jsonAdapter.fromJson(response)

        val errCode = call?.result?.code
        val errDesc = call?.result?.msg

        Timber.e("Runa error -> $errCode")

        return if(errCode!=BINDING_LIMIT_EXCEEDED) "Impossibile completare il processo" else BINDING_LIMIT_EXCEEDED
    }
}
