/*
 * Exposes the user's personal archive to the UI as LiveData and passes item updates and deletions
 * to the repository. Loading swaps the MediatorLiveData's source: the old repository LiveData is
 * detached on Main, a new one is fetched on IO, and then it is attached so its values are copied
 * into personalArchive. Deletion calls the repository first, removes the local item only after a
 * successful response, and reports the outcome through the callback on Main.
 */
package it.rcs.de.ui.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.bumptech.glide.load.HttpException

import it.rcs.database.model.PersonalArchive
import it.rcs.database.model.SavedItem
import it.rcs.restapi.data.repository.PersonalArchiveRepository
import it.rcs.restapi.utils.Resource
import it.rcs.utility.ClickCallBackInterface

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PersonalArchiveViewModel(application: Application) : AndroidViewModel(application) {
    private val _personalArchive = MediatorLiveData<Resource<PersonalArchive>>()
    /**
     * Holds the LiveData currently attached to _personalArchive; it starts as an empty
     * MutableLiveData, so the first removeSource has a harmless target.
     */
    internal var sourceList: LiveData<Resource<PersonalArchive>> = MutableLiveData()
    var savedItemsList: ArrayList<SavedItem> = ArrayList()
    val personalArchive: LiveData<Resource<PersonalArchive>>
        get() = _personalArchive

    internal val personalArchiveRepository: PersonalArchiveRepository = PersonalArchiveRepository.getInstance(application)
    private fun getPersonalArchive(forceRefresh: Boolean): Job {
        return viewModelScope.launch(Dispatchers.Main){
            // Swap the observed source for the freshly loaded one
            _personalArchive.removeSource(sourceList)
            // Only the repository call runs on IO; the block returns to Main before addSource,
            // because MediatorLiveData sources are attached on the main thread.
            withContext(Dispatchers.IO) {
                sourceList = personalArchiveRepository.getPersonalArchive(forceRefresh)
            }
            _personalArchive.addSource(sourceList) {
                _personalArchive.value = it
            }
        }

    }

    fun refreshPersonalArchive() = getPersonalArchive(true)
    fun updateItem(item: SavedItem) {
        // This scope is not viewModelScope, so the local update is not cancelled when the
        // ViewModel is cleared.
        CoroutineScope(Dispatchers.IO).launch {
            personalArchiveRepository.localDataSource.updateItem(item)
        }
    }

    fun deleteItem(item: SavedItem, callBackInterface: ClickCallBackInterface<String, Any>) {
        CoroutineScope(Dispatchers.IO).launch {
            // Any throw from the remote call reports onError and ends the coroutine, so the code
            // below runs only with a response.
            val response = try {
                personalArchiveRepository.deleteItem(item)
            } catch (e: Throwable) {
                withContext(Dispatchers.Main) {
                    print("Exception ${e.message}")
                    callBackInterface.onError("Exception ${e.message}")
                }
                return@launch
            }
            withContext(Dispatchers.Main) {
                try {
                    if (response.isSuccessful) {
                        // The local item is removed only after the server accepts the delete; a
                        // failing code such as 404 leaves it and sends "Error: 404" to onError.
                        personalArchiveRepository.localDataSource.deleteItem(item)
                        callBackInterface.onSuccess()
                    } else {
                        print("Error: " + response.code())
                        callBackInterface.onError("Error: " + response.code())
                    }
                } catch (e: HttpException) {
                    print("Exception ${e.message}")
                    callBackInterface.onError("Exception ${e.message}")
                } catch (e: Throwable) {
                    print("Ooops: Something else went wrong")
                    callBackInterface.onError("Ooops: Something else went wrong")
                }
            }

        }
    }

    init {
        // Forces a refresh, so each new ViewModel asks the repository for fresh data.
        getPersonalArchive(true)
        savedItemsList = ArrayList()
    }
}
