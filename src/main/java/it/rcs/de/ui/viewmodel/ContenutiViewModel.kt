/*
 * Keeps two observable streams, one of content and one of home review data, and loads a yearly
 * content archive. Each stream is a MediatorLiveData that forwards whatever repository LiveData is
 * currently attached to it. A refresh fetches a new source on the IO dispatcher, then swaps it in
 * on the main thread. The archive is parsed with Gson from a raw response and saved locally. Its
 * result goes to an optional callback, and the saved copy is used when the request throws outside
 * its inner try.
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
import it.rcs.database.datasource.ContenutoLocalDataSource
import it.rcs.database.model.Contenuto
import it.rcs.database.model.ContenutoArchiveYear
import it.rcs.database.model.HomeRassegna
import it.rcs.restapi.data.repository.ContenutoRepository
import it.rcs.restapi.utils.Resource
import it.rcs.utility.ClickCallBackInterface
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContenutiViewModel(application: Application) : AndroidViewModel(application) {
    private val contenutiRepository: ContenutoRepository
    private val localDataSource: ContenutoLocalDataSource = ContenutoLocalDataSource()

    init {
        contenutiRepository = ContenutoRepository.getInstance(application)
    }

    /**
     * Only one source should feed this at a time, so the old source is removed before the new one
     * is added.
     */
    private val _contenuti = MediatorLiveData<Resource<Contenuto>>()
    val contenuti: LiveData<Resource<Contenuto>>
        get() = _contenuti

    /**
     * Starts as an empty MutableLiveData, so the first removeSource call has a real object to
     * remove, which it simply ignores.
     */
    private var sourceList: LiveData<Resource<Contenuto>> = MutableLiveData()

    private val _homerassegna = MediatorLiveData<Resource<HomeRassegna>>()
    val homeRassegna: LiveData<Resource<HomeRassegna>>
        get() = _homerassegna

    private var sourceListRassegna: LiveData<Resource<HomeRassegna>> = MutableLiveData()


    /**
     * Returns the launched Job so the caller can join or cancel the refresh.
     */
    fun refreshesContenuti(url: String): Job {
        return getContenuti(url)
    }

    fun refreshesHomeRassegna(url: String): Job {
        return getHomeRassegna(url)
    }


    // Replaces the observed source with a freshly loaded one from the repository
    private fun getContenuti(url: String) = viewModelScope.launch(Dispatchers.Main) {
        try {
            _contenuti.removeSource(sourceList)
            val newSource = withContext(Dispatchers.IO) {
                contenutiRepository.getContenuti(true, url)
            }
            // Removes the source a second time because an overlapping refresh may have replaced
            // sourceList while this one waited on IO.
            _contenuti.removeSource(sourceList)
            sourceList = newSource
            _contenuti.addSource(sourceList) { _contenuti.value = it }
        } catch (e: Exception) {
            // failures are silently ignored
        }
    }

    private fun getHomeRassegna(url: String) = viewModelScope.launch(Dispatchers.Main) {
        _homerassegna.removeSource(sourceListRassegna)
        withContext(Dispatchers.IO) {
            // The new source is kept in the field before it is attached, so the next refresh can
            // detach it.
            sourceListRassegna = contenutiRepository.getHomeRassegna(true, url)
        }
        _homerassegna.addSource(
            sourceListRassegna
        ) {
            _homerassegna.value = it
        }
    }


    fun getContenutiArchive(
        url: String,
        callBackInterface: ClickCallBackInterface<String?, List<ContenutoArchiveYear>>? = null
    ) {
        // On failure, falls back to the locally saved archive
        viewModelScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, _ ->
            val contenutoArchive = localDataSource.getContenutoArchive()
            // A null or empty saved archive counts as a failure and is reported with an empty
            // message.
            if (!contenutoArchive.isNullOrEmpty()) {
                callBackInterface?.onSuccess(contenutoArchive)
            } else {
                callBackInterface?.onError("")
            }
        }) {
            withContext(Dispatchers.IO) {
                // The response is obtained on IO, then read on Main so that every callback runs on
                // the main thread.
                val call = contenutiRepository.getContenutiArchive(url)
                withContext(Dispatchers.Main) {
                    try {
                        if (call.isSuccessful) {

                            val s: String? = call.body()?.string()

                            // The anonymous TypeToken subclass keeps the generic List element type
                            // for Gson.
                            object : TypeToken<List<ContenutoArchiveYear>>() {

                            }.type.let { type ->

                                val list: List<ContenutoArchiveYear>? = Gson().fromJson(s, type)
                                // This saves the archive before the callback, so the fallback
                                // reads the newest copy. A null parse result makes the cast throw
                                // and ends in the Throwable branch.
                                localDataSource.saveContenutoArchive(list as ArrayList<ContenutoArchiveYear>)
                                callBackInterface?.onSuccess(list)
                            }


                        } else {

                            // A non-successful response reports an error here and does not read
                            // the local archive.
                            callBackInterface?.onError("")
                        }

                    } catch (e: HttpException) {
                        // Catches the HttpException class imported from Glide.
                        System.out.print("Exception ${e.message}")
                        callBackInterface?.onError("")
                    } catch (throwable: Throwable) {
                        System.out.print("Ooops: Something else went wrong")
                        callBackInterface?.onError("")
                    }

                }

            }
        }
    }


}
