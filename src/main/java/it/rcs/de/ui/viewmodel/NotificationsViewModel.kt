/*
 * Gives the UI one LiveData holding the raw Retrofit response for notifications, and swaps the
 * source that feeds it on each refresh. A main-thread coroutine detaches the previous source,
 * builds a new liveData source whose block calls the repository on the IO dispatcher, then
 * attaches it to the mediator. Each emitted response is copied into the mediator's value.
 */
package it.rcs.de.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import it.rcs.database.model.Notifications
import it.rcs.restapi.data.repository.NotificationsRepository
import it.rcs.restapi.data.source.api.response.CallResponse
import it.rcs.restapi.utils.exception.NoConnectivityException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

class NotificationsViewModel(application: Application) : AndroidViewModel(application) {
    private val notificationsRepository: NotificationsRepository = NotificationsRepository.getInstance(application)
    private val _notifications = MediatorLiveData<Response<CallResponse<Notifications>>>()
    /**
     * Exposed as MutableLiveData, so callers can also set a value directly.
     */
    val notifications: MutableLiveData<Response<CallResponse<Notifications>>>
        get() = _notifications
    /**
     * Empty placeholder that was never added, so the first removeSource call has a source to pass.
     */
    private var sourceList: LiveData<Response<CallResponse<Notifications>>> = MutableLiveData()

    fun refreshNotifications() = callNotifications()
    private fun callNotifications(): Job {
        return viewModelScope.launch(Dispatchers.Main) {
            // Stop the previous refresh
            _notifications.removeSource(sourceList)
            withContext(Dispatchers.IO) {
                // Make a service call and update the source
                // livedata
                // Do NOT make a suspend function call here
                // use liveData builder  instead
                sourceList = liveData(Dispatchers.IO) {
                    try {
                        emit(notificationsRepository.callNotifications())
                    } catch (e: Exception) {
                        if (e is NoConnectivityException) {
                            Log.e("Newsletter", e.message.toString())
                        } else {
                            Log.e("Newsletter", e.message.toString())
                        }
                    }
                }
            }
            // Add the new live data source
            _notifications.addSource(sourceList) {
                _notifications.value = it
            }
        }
    }
}
