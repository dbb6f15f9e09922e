/*
 * Fetches the user's registered devices and resets them through the subscription-status
 * repository. Each call to getUserDevices builds a new liveData source, detaches the previous
 * source from the mediator and attaches the new one, so observers of userdevices only receive the
 * latest fetch's response. resetUserDevices calls the repository on the IO dispatcher. It reports
 * success or the server's message through the optional callback on the main thread.
 */
package it.rcs.de.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import it.rcs.database.model.UserDevices
import it.rcs.restapi.data.repository.StatoAbbonamentoRepository
import it.rcs.restapi.data.source.api.response.CallResponse
import it.rcs.restapi.utils.exception.NoConnectivityException
import it.rcs.utility.ClickCallBackInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response
import timber.log.Timber
import java.net.UnknownHostException

class StatoAbbonamentoViewModel(application: Application) : AndroidViewModel(application)  {

    /**for getting subscription status data reference**/
    private val statoAbbonamentoRepository: StatoAbbonamentoRepository =
        StatoAbbonamentoRepository.getInstance(application)

    /**
    mutable live data for holding data
     **/
    private val _userdevices = MediatorLiveData<Response<CallResponse<UserDevices>>>()

    /**
     * The source currently feeding _userdevices; it starts as an empty MutableLiveData so the
     * first removeSource has something to detach.
     */
    private var sourceList: LiveData<Response<CallResponse<UserDevices>>> = MutableLiveData()
    /**
    getting mutable live data
     **/
    val userdevices: MutableLiveData<Response<CallResponse<UserDevices>>>
        get() = _userdevices

    fun getUserDevices(callBackInterface: ClickCallBackInterface<String, Any>? = null): Job {
        return callUserDevices(callBackInterface)
    }

    private fun callUserDevices(callBackInterface: ClickCallBackInterface<String, Any>? = null) =
        viewModelScope.launch(Dispatchers.Main)
        {

            // Detaching the old source first stops a late emission from an earlier fetch from
            // overwriting a newer result.
            _userdevices.removeSource(sourceList)

            withContext(Dispatchers.IO)
            {
                // The liveData block runs only when the mediator is observed. When the call
                // throws, nothing is emitted and userdevices keeps its previous value.
                sourceList = liveData(Dispatchers.IO) {
                    try {
                        emit(statoAbbonamentoRepository.getUserDevices())
                    } catch (e: Exception) {
                        // Callbacks are invoked on the main thread.
                        withContext(Dispatchers.Main) {
                            when (e) {
                                //if connection is not available
                                is NoConnectivityException,
                                is UnknownHostException -> {
                                    Timber.e(e.message.toString())

                                    // Connectivity failures reach the caller as the code "701".
                                    // Any other exception is only logged.
                                    callBackInterface?.onError("701")

                                }
                                //general error
                                else -> {
                                    Timber.e(e.message.toString())

                                }
                            }
                        }

                    }

                }
            }
            // Attaching runs on the main thread, and each emitted response is copied into the
            // mediator.
            _userdevices.addSource(sourceList)
            {
                _userdevices.value = it
            }
        }


    fun resetUserDevices(callBackInterface: ClickCallBackInterface<String, Any>? = null) {
        return resetDevices(callBackInterface)
    }

    private fun resetDevices(callBackInterface: ClickCallBackInterface<String, Any>? = null) {
        viewModelScope.launch(Dispatchers.IO)
        {
           // A thrown exception sends its message to onError and ends the coroutine, so the code
           // below always has a response.
           val response = try {
               statoAbbonamentoRepository.resetUserDevices()
           } catch (e: Exception) {
               Timber.e(e.message.toString())
               withContext(Dispatchers.Main) { callBackInterface?.onError(e.message.toString()) }
               return@launch
           }
            withContext(Dispatchers.Main) {
                try {
                    // isSuccessful covers HTTP status codes 200 to 299.
                    if (response.isSuccessful) {
                        callBackInterface?.onSuccess()
                    } else {
                        // The server's reason is the error body's result.msg; an error body
                        // that is not one passes the string "null".
                        val error = runCatching {
                            // A new Moshi instance is built on each failure. The generic type
                            // comes from Gson's TypeToken, and a null error body throws inside
                            // runCatching.
                            Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                                .adapter<CallResponse<Any>>(object : TypeToken<CallResponse<Any>>() {}.type)
                                .fromJson(response.errorBody()!!.string())
                        }.getOrNull()
                        callBackInterface?.onError(error?.result?.msg.toString())
                        // The HTTP code and message are logged after the callback has run.
                        Timber.e("Error: " + response.code() + " \n " + response.message())

                    }
                } catch(e:HttpException) {
                    // Exceptions thrown inside the callbacks are caught here and printed to
                    // standard output, so they do not escape the coroutine.
                    System.out.print("Exception ${e.message}");
                } catch(e:Throwable) {
                    System.out.print("Ooops: Something else went wrong");
                }
            }
        }
    }
}
