/*
 * Holds the latest promo box result as LiveData for the UI. Each getBoxPromo call detaches the
 * previous repository source, fetches a new LiveData on the IO dispatcher, and attaches it to the
 * mediator on Main. Observers of boxpromo then see only emissions from the most recent request.
 */
package it.rcs.de.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import it.rcs.database.model.BoxPromo
import it.rcs.restapi.data.repository.BoxPromoRepository
import it.rcs.restapi.utils.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BoxPromoViewModel(application: Application) : AndroidViewModel(application) {

    private val boxPromoRepository = BoxPromoRepository.getInstance(application)
    private val _boxpromo = MediatorLiveData<Resource<BoxPromo>>()
    val boxpromo: LiveData<Resource<BoxPromo>> get() = _boxpromo
    /**
     * Starts as an empty MutableLiveData so the first removeSource call has a valid source to
     * remove.
     */
    private var sourceList: LiveData<Resource<BoxPromo>> = MutableLiveData()

    fun getBoxPromo(url : String): Job = viewModelScope.launch(Dispatchers.Main) {
        // Detaching first stops an older request from still writing into _boxpromo after a newer
        // URL is requested.
        _boxpromo.removeSource(sourceList)
        withContext(Dispatchers.IO) {
            sourceList = boxPromoRepository.getBoxPromo(fullUrl = url)
        }
        _boxpromo.addSource(sourceList) {
            _boxpromo.value = it
        }
    }

}
