/*
 * Loads archives through ArchiveRepository and exposes them as one LiveData stream, and fetches a
 * per-year index that is parsed, stored in AppSession and reported through a callback. Each
 * archive load fetches a new LiveData source on the IO dispatcher, then swaps it into a
 * MediatorLiveData on the main thread, so observers of archives only ever receive values from the
 * newest source. The index call runs the request on IO and then parses and reports on Main. Any
 * exception that escapes reaches a handler that reports success if an index is already saved in
 * AppSession, and an error otherwise.
 */
package it.rcs.de.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.load.HttpException
import it.rcs.database.model.Archive
import it.rcs.database.model.Issue
import it.rcs.restapi.AppSession
import it.rcs.restapi.data.repository.ArchiveRepository
import it.rcs.restapi.utils.Resource
import it.rcs.utility.ClickCallBackInterface
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response
import timber.log.Timber

@Suppress("UNCHECKED_CAST")
class ArchivesViewModel(application: Application) :
    AndroidViewModel(application) {

    private val archiveRepository: ArchiveRepository = ArchiveRepository.getInstance(application)

    /**
     * Relays the values of whichever repository source is currently attached.
     */
    private val _archives = MediatorLiveData<Resource<Archive>?>()
    /**
     * Starts as an empty MutableLiveData, so the first removeSource call has nothing real to
     * detach.
     */
    private var sourceList: LiveData<Resource<Archive>> = MutableLiveData()
    var mIssues: MutableLiveData<List<Issue>> = MutableLiveData()

    /**
     * Exposes the mediator itself, typed as MutableLiveData.
     */
    val archives: MutableLiveData<Resource<Archive>?>
        get() = _archives

    /**
     * Force-refresh the archives
     */
    fun refreshesArchives(year: String?  = null, limit: Int? = null, delete: Boolean = false): Job {
        // Passes forceRefresh as true and forwards every filter unchanged.
        return getArchives(true, year, limit, delete)
    }

    /**
     * Load the archives of a year without forcing a refresh
     */
    fun yearArchives( year: String?  = null): Job {
        // Uses forceRefresh false, no limit and delete false.
        return getArchives(false, year)
    }

    /**
     * Load the archives from the repository and publish them through [archives].
     */
    private fun getArchives(
        forceRefresh: Boolean,
        year: String? = null,
        limit: Int? = null,
        delete: Boolean = false
    ): Job =
        viewModelScope.launch(Dispatchers.Main) {
            // Fetch the new data source first; the old one is removed once it arrives
            val newSource = withContext(Dispatchers.IO) {
                archiveRepository.getArchives(forceRefresh, year, limit, delete)
            }
            // The old source is detached only after the new one arrives, so observers keep seeing
            // the previous archives during the fetch. Without this removal the old source would
            // keep writing into _archives alongside the new one.
            _archives.removeSource(sourceList)
            sourceList = newSource
            _archives.addSource(sourceList) { _archives.value = it }
        }


    fun makeIndexCall(callBackInterface: ClickCallBackInterface<String, String>) {
        // Handles exceptions not caught below, such as a failure inside makeIndexCall itself,
        // falling back on any index saved earlier.
        val errorHandler = CoroutineExceptionHandler { _, exception ->
            Timber.d("$exception handled !")
            if (AppSession.getArchiveIndexResponse().isNullOrEmpty()) {
                callBackInterface.onError("Si è verificato un problema, riprova più tardi.")
            } else {
                callBackInterface.onSuccess(CALL_INDEX_STEP)
            }
        }
        viewModelScope.launch(Dispatchers.Main + errorHandler) {
            withContext(Dispatchers.IO) {
                val call: Response<ResponseBody> = archiveRepository.makeIndexCall()
                // Switches back to Main so the callback methods run on the main thread.
                withContext(Dispatchers.Main) {
                    try {
                        if (call.isSuccessful) {
                            val indexResponse: MutableMap<String, MutableList<String>> =
                                HashMap()
                            val responseBody = call.body()!!.string()
                            // Expects result.data.years to map each key to an array, e.g.
                            // {"2020":["1","2"]} becomes "2020" to ["1","2"]. Elements are stored
                            // through toString.
                            val jsonObj =
                                JSONObject(responseBody).getJSONObject("result")
                                    .getJSONObject("data")
                                    .getJSONObject("years")
                            val iter: Iterator<String> = jsonObj.keys()
                            while (iter.hasNext()) {
                                val key = iter.next()
                                val value = jsonObj.getJSONArray(key)
                                var valueString: MutableList<String> = ArrayList()
                                val len = value.length()
                                var i =0
                                while (i < len) { valueString.add(value.get(i).toString()); i++ }

                                indexResponse[key] = valueString
                            }
                            // The saved map is what the error handler checks before reporting
                            // success.
                            AppSession.saveArchiveIndexResponse(indexResponse)
                            callBackInterface.onSuccess(
                                CALL_INDEX_STEP
                            )
                        } else {
                            print("Error: " + call.code())
                            callBackInterface.onError("Error: " + call.code())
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
    }

}
