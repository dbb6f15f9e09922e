/*
 * Runs a search through the repository on a coroutine and publishes each response through one
 * long-lived mediator. Each call detaches the previous per-request LiveData, builds a new one that
 * emits the repository response, and attaches it so its values are copied into the mediator.
 * Failures go to the optional callback instead.
 */
package it.rcs.ricerca.viewmodel

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import it.rcs.restapi.utils.exception.NoConnectivityException
import it.rcs.ricerca.model.search.SearchResult
import it.rcs.utility.ClickCallBackInterface

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Response

/* View Model dei risultati di ricerca */

class RisultatiRicercaViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the current request's LiveData and is reassigned on every search, so the mediator must
     * remove this instance before the field changes.
     */
    var sourceList: LiveData<Response<SearchResult>> = MutableLiveData<Response<SearchResult>>()
    private val _searchResult = MediatorLiveData<Response<SearchResult>>()
    private val risultatiRicercaRepository = RisultatiRicercaRepository.getInstance(application)
    /**
     * Observers subscribe once to this mediator and stay subscribed while the sources behind it
     * are swapped.
     */
    fun getSearchResult(): MutableLiveData<Response<SearchResult>> = _searchResult

    fun refreshSearchResult(params: HashMap<String, String>, callBackInterface: ClickCallBackInterface<String, Any>? = null): Job {
        return getSearch(params, callBackInterface)
    }

    private fun getSearch(params: HashMap<String, String>, callBackInterface: ClickCallBackInterface<String, Any>? = null): Job {
        return viewModelScope.launch(Dispatchers.Main) {
            // Sostituisce la sorgente precedente con quella della nuova richiesta
            _searchResult.removeSource(sourceList)

            withContext(Dispatchers.IO) {
                // The liveData builder runs its block only while it has an active observer, which
                // it gets through addSource below once the mediator itself is observed.
                sourceList = liveData(Dispatchers.IO) {
                    try {
                        emit(risultatiRicercaRepository.getSearch(params))
                    } catch (e: Exception) {
                        withContext(Dispatchers.Main) {
                            if (e is NoConnectivityException) {
                                Log.e("RisultatiRicerca", e.message.toString())
                                // On a connectivity failure the callback gets
                                // NO_CONNECTION_EXCEPTION rather than the message, and nothing is
                                // emitted, so the mediator keeps its last value.
                                callBackInterface?.onError(NO_CONNECTION_EXCEPTION)
                            } else {
                                Log.e("RisultatiRicerca", e.message.toString())
                                callBackInterface?.onError(e.message.toString())
                            }
                        }
                    }
                }
            }

            _searchResult.addSource(sourceList) { result ->
                _searchResult.value = result
            }
        }
    }
}
