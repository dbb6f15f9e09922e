/*
 * Sends a call-me-back request with name, surname, phone and email through the repository and
 * reports the outcome to a ClickCallBackInterface on the main thread. The network call runs on IO,
 * and the HTTP status decides between onSuccess and onError. Exceptions from the call itself go to
 * the coroutine exception handler, which also calls onError.
 */
package it.rcs.de.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.load.HttpException
import it.rcs.restapi.data.repository.RichiamamiRepository
import it.rcs.utility.ClickCallBackInterface
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class RichiamamiViewModel(application: Application) : AndroidViewModel(application) {
    private val richiamamiRepository = RichiamamiRepository.getInstance(application)

    fun callRichiamami(nome: String, cognome: String, telefono: String, email: String, callBackInterface: ClickCallBackInterface<String, Any>) {

        // Failures thrown by the repository call sit outside the try below, so they reach this
        // handler, which logs them and reports them through onError on the main thread.
        viewModelScope.launch(Dispatchers.Main + object : CoroutineExceptionHandler,
            AbstractCoroutineContextElement(CoroutineExceptionHandler) {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                Timber.d("$exception handled !")
                // Reports through a fresh Main coroutine so that onError runs on the main thread.
                viewModelScope.launch(Dispatchers.Main) {
                    callBackInterface.onError("Exception ${exception.message}")
                }
            }
        }) {

            withContext(Dispatchers.IO) {

                val response = richiamamiRepository.callRichiamami(nome, cognome, telefono, email)

                // Returns to Main so that both callbacks run on the main thread.
                withContext(Dispatchers.Main) {
                    try {
                        // isSuccessful covers status codes 200 to 299. A 404 goes to the else
                        // branch, which reports the code and the HTTP reason phrase, for example
                        // "Error: 404 \n Not Found".
                        if (response.isSuccessful) {

                            callBackInterface.onSuccess()

                        } else {

                            callBackInterface.onError("Error: ${response.code()} \n ${response.message()}")

                            Timber.e("Error: ${response.code()} \n ${response.message()}")

                        }
                    } catch (e: HttpException) {

                        callBackInterface.onError("Exception ${e.message}")

                        print("Exception ${e.message}")

                    } catch (e: Throwable) {

                        callBackInterface.onError("Exception ${e.message}")

                        print("Ooops: Something else went wrong")

                    }
                }
            }
        }
    }
}
