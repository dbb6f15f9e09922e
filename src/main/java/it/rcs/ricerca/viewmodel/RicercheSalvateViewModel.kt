/*
 * Loads the saved searches from RicercheSalvateRepository when the view model is created and
 * exposes them to observers through searchResult. getSuggestions builds a new repository-backed
 * liveData source and makes it the mediator's only source. The public searchResult reads that
 * mediator. A failed load is logged and emits nothing, so observers keep the previous list, which
 * is null before the first success.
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
import it.rcs.ricerca.model.search.SearchRequestBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RicercheSalvateViewModel(application: Application) : AndroidViewModel(application) {
    private val ricercheSalvateRepository = RicercheSalvateRepository.getInstance(application)

    val searchResult: MutableLiveData<ArrayList<SearchRequestBody>>
            get() = _searchResult
    private val _searchResult = MediatorLiveData<ArrayList<SearchRequestBody>>()

    /**
     * Holds the current source so it can be detached before a new one replaces it. Starting as an
     * empty MutableLiveData gives the first removeSource a harmless target.
     */
    private var sourceList: LiveData<ArrayList<SearchRequestBody>> = MutableLiveData()

    init {
        getSuggestions()
    }

    /** Loads the saved searches into searchResult. */
    private fun getSuggestions(): Job {
        return viewModelScope.launch(Dispatchers.Main) {
            // Detaching the old source first stops it from still writing into the mediator after
            // it is replaced.
            _searchResult.removeSource(sourceList)
            withContext(Dispatchers.IO) {
                // The builder block runs only once the mediator has an active observer, because
                // the mediator activates its sources only then.
                sourceList = liveData(Dispatchers.IO) {
                    // If getSearch throws, the block ends without emitting, so searchResult keeps
                    // its current value.
                    try {
                        val data = ricercheSalvateRepository.getSearch()
                        emit(data)
                    } catch (e: Exception) {
                        if (e is NoConnectivityException) {
                            Log.e("RicercheSalvate", e.message.toString())
                        } else {
                            Log.e("RicercheSalvate", e.message.toString())
                        }
                    }
                }
            }
            // The source is added on the main dispatcher, where MediatorLiveData requires
            // addSource to be called, and each emitted list is copied into the mediator.
            _searchResult.addSource(sourceList) {list-> _searchResult.value = list }
        }
    }
}
