/*
 * Fetches autocomplete suggestions through a repository and publishes each response on one of two
 * LiveData streams: one for general suggestions, one for suggestions scoped to a field. Each
 * refresh runs a coroutine on the main thread and takes a new request number. It detaches the
 * current source, builds a liveData block that calls the repository, and then attaches that block
 * only if no newer refresh has started meanwhile. A failed call is logged and emits nothing.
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

import it.rcs.restapi.data.repository.AutocompleteRepository
import it.rcs.restapi.utils.exception.NoConnectivityException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

import retrofit2.Response

class AutocompleteViewModel(application: Application) : AndroidViewModel(application) {
    private val autocompleteRepository = AutocompleteRepository.getInstance(application)

    /**
     * Values reach this mediator only by being forwarded from whichever source is attached.
     */
    private val _suggestions = MediatorLiveData<Response<ResponseBody>>()
    val suggestions: MutableLiveData<Response<ResponseBody>>
        get() = _suggestions
    /**
     * Remembers the attached source so the next refresh can detach it; the initial empty source
     * was never added, so the first removal finds nothing.
     */
    private var sourceList: LiveData<Response<ResponseBody>> = MutableLiveData()
    /**
     * Example: refreshes A and B take 1 and 2; when A resumes and sees 2, A drops its source.
     */
    private var suggestionsRequest = 0

    private val _suggestionsField = MediatorLiveData<Response<ResponseBody>>()
    val suggestionsField: MutableLiveData<Response<ResponseBody>>
        get() = _suggestionsField
    private var sourceListField: LiveData<Response<ResponseBody>> = MutableLiveData()
    private var suggestionsFieldRequest = 0

    fun refreshSuggestions(keyword: String? = null): Job = getSuggestions(keyword)

    private fun getSuggestions(keyword: String? = null): Job = viewModelScope.launch(Dispatchers.Main) {
        val request = ++suggestionsRequest
        // Detaching first keeps a slower, older response from reaching observers after a new
        // request starts.
        _suggestions.removeSource(sourceList)
        val source = withContext(Dispatchers.IO) {
            liveData(Dispatchers.IO) {
                try {
                    // Only a successful call emits, so after an exception observers keep the
                    // previous value.
                    emit(autocompleteRepository.getSuggestion(keyword))
                } catch (e: Exception) {
                    if (e is NoConnectivityException) {
                        // no network
                        Log.e("AutocompleteViewModel", e.message.toString())
                    } else {
                        // other exceptions
                        Log.e("AutocompleteViewModel", e.message.toString())
                    }
                }
            }
        }
        // Skips attaching if another refresh incremented the counter while this one was suspended.
        if (request != suggestionsRequest) return@launch
        sourceList = source
        _suggestions.addSource(sourceList) {
            _suggestions.value = it
        }
    }


    /**
     * Same flow as refreshSuggestions, with its own mediator, source and counter, so the two
     * streams never cancel each other.
     */
    fun refreshSuggestionsField(field: String, keyword: String? = null): Job = getSuggestionsField(field, keyword)

    private fun getSuggestionsField(field: String, keyword: String? = null): Job = viewModelScope.launch(Dispatchers.Main) {
        val request = ++suggestionsFieldRequest
        _suggestionsField.removeSource(sourceListField)
        val source = withContext(Dispatchers.IO) {
            liveData(Dispatchers.IO) {
                try {
                    emit(autocompleteRepository.getSuggestionField(field, keyword))
                } catch (e: Exception) {
                    if (e is NoConnectivityException) {
                        // no network
                        Log.e("AutocompleteViewModel", e.message.toString())
                    } else {
                        // other exceptions
                        Log.e("AutocompleteViewModel", e.message.toString())
                    }
                }
            }
        }
        // Same staleness check as above, against the field-specific counter.
        if (request != suggestionsFieldRequest) return@launch
        sourceListField = source
        _suggestionsField.addSource(sourceListField) {
            _suggestionsField.value = it
        }
    }
}
