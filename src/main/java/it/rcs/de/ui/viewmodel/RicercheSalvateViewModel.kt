/*
 * Loads the saved searches from the repository and exposes them to the UI as LiveData. At
 * construction it starts a coroutine that detaches any earlier source and builds a liveData block
 * that calls getSearch on IO. It then attaches that block to the mediator, so each value the block
 * emits becomes searchResult's value. A null result or a failure emits nothing, and failures are
 * only logged.
 */
package it.rcs.de.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import it.rcs.database.model.search.SearchRequestBody
import it.rcs.restapi.data.repository.RicercheSalvateRepository
import it.rcs.restapi.utils.exception.NoConnectivityException
import it.rcs.utility.DSLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RicercheSalvateViewModel(application: Application) : AndroidViewModel(application) {

    private val ricercheSalvateRepository =
        RicercheSalvateRepository.getInstance(application)

    private val _searchResult = MediatorLiveData<ArrayList<SearchRequestBody>>()
    val searchResult: MutableLiveData<ArrayList<SearchRequestBody>> get() = _searchResult
    /**
     * Keeps the current source so that a later load can detach it from the mediator before
     * replacing it.
     */
    private var sourceList: LiveData<ArrayList<SearchRequestBody>> = MutableLiveData()

    init {
        getSuggestions()
    }

    private fun getSuggestions() = viewModelScope.launch(Dispatchers.Main) {

        _searchResult.removeSource(sourceList)

        withContext(Dispatchers.IO) {

            // A liveData builder runs its block only once it becomes active, which happens when
            // the mediator it is added to has an observer.
            sourceList = liveData(Dispatchers.IO) {
                try {
                    val retrievedData = ricercheSalvateRepository.getSearch()
                    // On null nothing is emitted, so searchResult stays unset.
                    if (retrievedData != null)
                        emit(retrievedData)
                } catch (e: Exception) {

                    when (e) {

                        is NoConnectivityException -> DSLog.e("RicercheSalvate", e.message.toString())

                        else -> DSLog.e("RicercheSalvate", e.message.toString())
                    }
                }
            }
        }
        // This must come after sourceList is reassigned above; otherwise the mediator would listen
        // to the old source.
        _searchResult.addSource(sourceList) { result ->
            _searchResult.value = result
        }
    }
}
