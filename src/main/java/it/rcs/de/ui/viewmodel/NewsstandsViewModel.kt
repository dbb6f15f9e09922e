/*
 * Gives the UI one LiveData of newsstand data that stays the same object across refreshes. Each
 * refresh launches a coroutine on the main thread that detaches the previous repository source
 * from the mediator, gets a new source from the repository on the IO dispatcher, then attaches it
 * so its emissions are copied into the mediator. Only the most recently fetched source feeds the
 * observers.
 */
package it.rcs.de.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import it.rcs.database.model.Newsstands
import it.rcs.restapi.data.repository.NewsstandRepository
import it.rcs.restapi.utils.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewsstandsViewModel(application: Application) : AndroidViewModel(application) {
    private val newsstadsRepository: NewsstandRepository = NewsstandRepository.getInstance(application)
    private val _newsstands = MediatorLiveData<Resource<Newsstands>>()
    val newsstands: LiveData<Resource<Newsstands>>
        get() = _newsstands
    /**
     * Starts as an empty MutableLiveData that was never added, so the first refresh can still call
     * removeSource on it.
     */
    private var sourceList: LiveData<Resource<Newsstands>> = MutableLiveData()
    fun refreshesNewsstands() = getNewsstands(true)
    private fun getNewsstands(forceRefresh: Boolean): Job {
        return viewModelScope.launch(Dispatchers.Main) {
            // Stop the previous refresh
            _newsstands.removeSource(sourceList)
            withContext(Dispatchers.IO) {
                // Make a service call and update the source
                // livedata
                sourceList = newsstadsRepository.getNewsstands(forceRefresh)
            }
            // Add the new live data source
            _newsstands.addSource(sourceList) {
                // Mediator observers run on the main thread, so assigning value directly is
                // allowed here.
                _newsstands.value = it
            }
        }
    }
}
