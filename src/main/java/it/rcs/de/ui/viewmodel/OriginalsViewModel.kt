/*
 * Exposes originals content as LiveData and loads the originals archive with a fallback to a local
 * cache. A refresh launches a main-thread coroutine that fetches a LiveData source from the
 * repository on the IO dispatcher, swaps it into a MediatorLiveData in place of the previous
 * source, and forwards every value it emits. The archive load fetches on IO, parses the JSON body
 * into year entries on Main, caches them and reports through an optional callback. Exceptions
 * escaping that coroutine reach a handler that serves the cached archive instead.
 */
package it.rcs.de.ui.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.bumptech.glide.load.HttpException
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import it.rcs.database.datasource.OriginalsLocalDataSource
import it.rcs.database.model.Contenuto
import it.rcs.database.model.ContenutoArchiveYear
import it.rcs.restapi.data.repository.OriginalsRepository
import it.rcs.restapi.utils.Resource
import it.rcs.utility.ClickCallBackInterface

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OriginalsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Observers subscribe here; the object stays the same across refreshes while the source
     * feeding it changes.
     */
    val contenuti: LiveData<Resource<Contenuto>>
        get() = _contenuti

    private val originalsRepository : OriginalsRepository = OriginalsRepository.getInstance(application)
    private val localDataSource: OriginalsLocalDataSource = OriginalsLocalDataSource()

    private val _contenuti: MediatorLiveData<Resource<Contenuto>> = MediatorLiveData()
    /**
     * Tracks the currently attached source so the next refresh can detach it; it starts as a
     * MutableLiveData that was never added.
     */
    private var sourceList: LiveData<Resource<Contenuto>> = MutableLiveData()

    fun refreshesOriginals(url: String): Job {
        return getContenuti(url)
    }

    /**
     * Each step returns quietly on an exception, leaving the mediator as that step left it.
     */
    private fun getContenuti(url: String): Job {
        return viewModelScope.launch(Dispatchers.Main) {
            try {
                _contenuti.removeSource(sourceList)
            } catch (e: Exception) {
                return@launch
            }
            try {
                val newSource = withContext(Dispatchers.IO) {
                    originalsRepository.getContenuti(true, url)
                }
                // Removing again after the suspension detaches any source a concurrent refresh
                // attached meanwhile, so the request finishing last is the one feeding contenuti.
                _contenuti.removeSource(sourceList)
                sourceList = newSource
            } catch (e: Exception) {
                return@launch
            }
            try {
                // Each Resource the source emits is copied into the mediator unchanged.
                _contenuti.addSource(sourceList) { value -> _contenuti.setValue(value) }
            } catch (e: Exception) {
                return@launch
            }
        }
    }

    fun getOriginalsArchive(url: String, callBackInterface: ClickCallBackInterface<String, List<ContenutoArchiveYear>>?=null) {
        // On failure, fall back to the locally cached archive
        val handler = CoroutineExceptionHandler { _, _ ->
            val originalsArchive = localDataSource.getOriginalsArchive()
            // A null or empty cache ends in onError with an empty message.
            when {
                originalsArchive.isNullOrEmpty() -> {
                    callBackInterface?.onError("")
                }
                else -> {
                    callBackInterface?.onSuccess(originalsArchive)
                }
            }
        }
        viewModelScope.launch(Dispatchers.Main + handler) {
            withContext(Dispatchers.IO) {
                // This call sits outside the try below, so its exceptions go to the handler and
                // the cached archive.
                val response = originalsRepository.getOriginalsArchive(url)
                withContext(Dispatchers.Main) {
                    try {
                        if (response.isSuccessful) {
                            val string = response.body()?.string()
                            val listType = object : TypeToken<List<ContenutoArchiveYear>>() {}.type
                            // Gson returns null for a null body string; the cast below then throws
                            // and the Throwable branch calls onError.
                            val data : List<ContenutoArchiveYear>? = Gson().fromJson(string, listType)
                            localDataSource.saveOriginalsArchive(data as ArrayList<ContenutoArchiveYear>)
                            callBackInterface?.onSuccess(data)
                        }else
                            callBackInterface?.onError("")
                    } catch (e: HttpException) {
                        System.out.print("Exception ${e.message}")
                        callBackInterface?.onError("")
                    } catch (e: Throwable) {
                        System.out.print("Ooops: Something else went wrong")
                        callBackInterface?.onError("")
                    }
                }
            }
        }
    }
}
