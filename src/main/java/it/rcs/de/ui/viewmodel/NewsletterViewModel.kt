/*
 * Fetches newsletter data for the UI and runs subscribe and unsubscribe requests through a shared
 * repository instance. A fetch wraps the repository call in a liveData builder, stores it in
 * sourceList and attaches it to a MediatorLiveData that observers read through getNewsletter().
 * Each fetch first detaches the previous sourceList, so only the latest request feeds the
 * mediator. Subscribe and unsubscribe run on IO in their own scope and switch to Main to report
 * through the callback, which only ever receives onError.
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
import it.rcs.restapi.data.repository.NewsletterRepository
import it.rcs.restapi.utils.exception.NoConnectivityException
import it.rcs.utility.ClickCallBackInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response

class NewsletterViewModel(application: Application) : AndroidViewModel(application) {

    val newsletterRepository = NewsletterRepository.getInstance(application)

    /**
     * Its value changes only through the source attached in callNewsletter.
     */
    private val _newsletter = MediatorLiveData<Response<ResponseBody>>()
    /**
     * Returned as MutableLiveData, so callers can also set a value directly.
     */
    fun getNewsletter(): MutableLiveData<Response<ResponseBody>> {
        return this._newsletter
    }

    fun getNewsletter(runa_id: String): Job {
        return callNewsletter(runa_id)
    }

    /**
     * removeSource must run before sourceList is reassigned; otherwise the old source would stay
     * attached and could keep pushing values.
     */
    private fun callNewsletter(runa_id: String): Job {
        return viewModelScope.launch(Dispatchers.Main) {
            _newsletter.removeSource(sourceList)
            withContext(Dispatchers.IO) {
                // The builder block only runs once the source is active, meaning it is attached
                // and the mediator has active observers. On an exception nothing is emitted, so
                // the mediator keeps its previous value.
                sourceList = liveData(Dispatchers.IO) {
                    try {
                        emit(newsletterRepository.callNewsletter(runa_id))
                    }catch (exception: java.lang.Exception){
                        // Failures are only logged, not passed on to observers.
                        when(exception){
                            is NoConnectivityException -> Log.e("Newsletter", exception.message.toString())
                            else -> Log.e("Newsletter", exception.message.toString())
                        }
                    }
                }
            }
            // Every emission from the current source is copied into the mediator.
            _newsletter.addSource(sourceList){
                value -> _newsletter.setValue(value)
            }
        }
    }


    fun callSubscribe(
        idNewsletter: String,
        runaUserId: String,
        email: String,
        callBackInterface: ClickCallBackInterface<String, Any>
    ) {
        // The scope is created here and not tied to viewModelScope, so this work is not cancelled
        // when the ViewModel is cleared.
        val coroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch() {
            // If the repository call throws, the callback gets "Exception <message>" and the
            // coroutine ends early.
            val response = try {
                newsletterRepository.callSubscribe(idNewsletter, runaUserId, email)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callBackInterface.onError("Exception ${e.message}")
                }
                return@launch
            }
            withContext(Dispatchers.Main) {
                try {
                    if (response.isSuccessful) {
                        // A successful response only triggers the callback when its body carries
                        // an errorMessage. A null body or a null message produces no callback at
                        // all.
                        response.body()?.errorMessage?.let {
                            callBackInterface.onError(it)
                        }
                    } else {
                        print("Error: ${response.code()}")
                        // A non-successful response reports its status code; for example, a 404
                        // gives "Error: 404".
                        callBackInterface.onError("Error: ${response.code()}")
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

    /**
     * Same flow as callSubscribe, but without an email.
     */
    fun callUnsubscribe(
        idNewsletter: String,
        runaUserId: String,
        callBackInterface: ClickCallBackInterface<String, Any>
    ) {
        val coroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch() {
            val response = try {
                newsletterRepository.callUnsubscribe(idNewsletter, runaUserId)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callBackInterface.onError("Exception ${e.message}")
                }
                return@launch
            }
            withContext(Dispatchers.Main) {
                try {
                    if (response.isSuccessful) {
                        response.body()?.errorMessage?.let {
                            callBackInterface.onError(it)
                        }
                    } else {
                        print("Error: ${response.code()}")
                        callBackInterface.onError("Error: ${response.code()}")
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
    /**
     * Starts as an empty MutableLiveData, so the first removeSource gets a non-null source that
     * was never attached. Each fetch replaces it.
     */
    var sourceList: LiveData<Response<ResponseBody>> = MutableLiveData<Response<ResponseBody>>()
}
