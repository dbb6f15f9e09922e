/*
 * Runs a search through the repository and exposes the latest HTTP response as observable data.
 * Each refresh builds a new liveData source that makes the repository call on the IO dispatcher.
 * It then swaps that source into a MediatorLiveData, so observers of searchResult only get values
 * from the most recent search. Failures are logged and passed to the optional callback; nothing is
 * emitted for them.
 */
package it.rcs.de.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import it.rcs.restapi.data.repository.RisultatiRicercaRepository
import it.rcs.restapi.utils.exception.NoConnectivityException
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.DSLog
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

class RisultatiRicercaViewModel(application: Application) : AndroidViewModel(application) {

    private val NO_CONNECTION_EXCEPTION = "701"

    private val risultatiRicercaRepository = RisultatiRicercaRepository.getInstance(application)

    /**
     * Mediator that forwards values from whichever source is current; it is exposed as
     * searchResult.
     */
    private val _searchResult = MediatorLiveData<Response<ResponseBody>>()

    /**
     * Holds the source currently attached to the mediator so the next search can detach it; it
     * starts as an empty placeholder.
     */
    private var sourceList: LiveData<Response<ResponseBody>> = MutableLiveData()



    val searchResult: MutableLiveData<Response<ResponseBody>>
        get() = _searchResult

    fun refreshSearchResult(params:HashMap<String, String>,callBackInterface : ClickCallBackInterface<String, Any>? = null) = getSearch(params,callBackInterface)

    private fun getSearch(params:HashMap<String, String>,callBackInterface: ClickCallBackInterface<String, Any>? = null) = viewModelScope.launch(Dispatchers.Main) {

        _searchResult.removeSource(sourceList)

        val source = withContext(Dispatchers.IO) {
            liveData(Dispatchers.IO) {
                try {
                    emit(risultatiRicercaRepository.getSearch(params))
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        when (e) {
                            is NoConnectivityException -> {
                                DSLog.e("RisultatiRicerca", e.message.toString())
                               // Connectivity failures report the fixed NO_CONNECTION_EXCEPTION
                               // code instead of the exception message.
                               callBackInterface?.onError(NO_CONNECTION_EXCEPTION)
                            }
                            else -> {
                                DSLog.e("RisultatiRicerca", e.message.toString())
                                callBackInterface?.onError(e.message.toString())
                            }
                        }
                    }
                }
            }
        }

        _searchResult.removeSource(sourceList)
        sourceList = source
        // Once attached, the source becomes active whenever the mediator has observers, which
        // starts the liveData block and its repository call; each emitted response is copied into
        // the mediator.
        _searchResult.addSource(sourceList, _searchResult::setValue)

    }
}
