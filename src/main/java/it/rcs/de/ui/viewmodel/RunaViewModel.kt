/*
 * Talks to the Runa user service in two ways: it exposes the service link list as lazily loaded
 * observable data, and it runs a user call against a full URL and reports the outcome through a
 * callback. makeRunaCall picks the repository method by comparing the URL with the links stored in
 * AppSession.runaUserResponse: logout, get user data, subscribe and update, or any other. It runs
 * that call on the IO dispatcher, then switches to Main to update AppSession and invoke the
 * callback. Error bodies are decoded with Moshi into fixed messages.
 */
package it.rcs.de.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.de.core.myApplicationContext
import it.rcs.restapi.AppSession
import it.rcs.restapi.data.runa.RunaRepository
import it.rcs.restapi.data.runa.model.Error
import it.rcs.restapi.data.runa.model.Runa
import it.rcs.restapi.data.runa.model.RunaLinks
import it.rcs.restapi.data.runa.model.UserLinks
import it.rcs.restapi.data.runa.model.request.RunaRequestBody
import it.rcs.restapi.data.runa.model.request.User
import it.rcs.restapi.utils.exception.NoConnectivityException
import it.rcs.utility.ClickCallBackInterface
import java.io.IOException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import timber.log.Timber

/**
 * Code passed to error callbacks for connectivity failures; RisultatiRicercaViewModel keeps its
 * own private copy of the same value.
 */
const val NO_CONNECTION_EXCEPTION = "701"

class RunaViewModel(application: Application) : AndroidViewModel(application) {

    private val runaRepository: RunaRepository = RunaRepository.getInstance(application)
    val runaUserLink: LiveData<Response<Runa<UserLinks>>>? = null

    /**
     * Each call builds a fresh liveData whose repository request runs only while the result is
     * observed. On failure, including a null result rejected by the non-null assertion, the error
     * is only logged and observers get no value.
     */
    private fun getRunaLinks(): LiveData<Response<Runa<RunaLinks>>> {

        return liveData(Dispatchers.IO) {
            try {
                emit(runaRepository.getRunaLink()!!)
            } catch (e: Exception) {
                when (e) {

                    is NoConnectivityException -> {

                        Timber.e(e.message.toString())

                    }

                    else -> {

                        Timber.e(e.message.toString())

                    }
                }

            }
        }
    }

    init {

        getRunaLinks()

    }

    /**
     * Returns a new LiveData on every call, so each caller triggers its own request.
     */
    fun getRunaLink(): LiveData<Response<Runa<RunaLinks>>> = getRunaLinks()

    fun makeRunaCall(
        fullUrl: String,
        requestBody: RunaRequestBody,
        callBackInterface: ClickCallBackInterface<String,String>
    ): Unit {

        // Receives throwables the block does not catch, such as an IOException thrown by the
        // repository on the IO dispatcher. An IOException during logout still clears the login
        // state and reports success. Other IOExceptions report "701", and anything else reports a
        // generic message.
        viewModelScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, throwable ->

            Timber.d("$throwable handled !")

            if (throwable is IOException) {

                if (fullUrl == AppSession.runaUserResponse?.links?.logoutUser?.href) {
                    AppSession.resetLoginStatus(myApplicationContext)
                    callBackInterface.onSuccess()
                }else{
                    callBackInterface.onError("701")
                }


            } else {

                callBackInterface.onError("Si è verificato un problema, riprova più tardi.")

            }


        }) {
            withContext(Dispatchers.IO) {

                // The same URL comparisons pick the repository call here and the handling below. A
                // URL that matches none of the stored links goes to the generic makeRunaCall.
                val response =
                    if (fullUrl != AppSession.runaUserResponse?.links?.logoutUser?.href) {

                        if (fullUrl == AppSession.runaUserResponse?.links?.getUserData?.href) {

                            runaRepository.makeRunaCallGetData(fullUrl, requestBody)

                        } else {

                            if (fullUrl == AppSession.runaUserResponse?.links?.subscribeAndUpdateUserData?.href) {

                                runaRepository.makeRunaCallSubscribeAndUpdate(
                                    fullUrl,
                                    requestBody
                                )

                            } else {

                                runaRepository.makeRunaCall(fullUrl, requestBody)

                            }
                        }

                    } else {

                        runaRepository.makeRunaCallLogout(fullUrl, requestBody)

                    }

                withContext(Dispatchers.Main) {
                    try {
                        // This try/catch covers only the main-thread handling. Exceptions here,
                        // including those from the non-null assertions and casts, become an
                        // "Exception ..." error callback and do not reach the handler above.
                        if (response!!.isSuccessful) {


                            // Read for every successful response but passed on only on the generic
                            // path when status is 1.
                            val errorCode = response.body()?.error?.errorCode

                            if (fullUrl == AppSession.runaUserResponse?.links?.logoutUser?.href) {

                                // The session is cleared before success is reported.
                                AppSession.resetLoginStatus(myApplicationContext)
                                callBackInterface.onSuccess()

                            } else {

                                if (fullUrl == AppSession.runaUserResponse?.links?.getUserData?.href) {

                                    AppSession.saveRunaUserDataResponse(
                                        myApplicationContext,
                                        response.body()!! as Runa<User>
                                    )

                                    callBackInterface.onSuccess()

                                } else {

                                    if (fullUrl == AppSession.runaUserResponse?.links?.subscribeAndUpdateUserData?.href) {

                                        callBackInterface.onSuccess()

                                    } else {

                                        // Replaces the stored user response, whose links drive the
                                        // URL matching of later calls.
                                        AppSession.saveRunaUserResponse(response.body()!! as Runa<UserLinks>)

                                        // For example, a body with status 1 reaches onSuccess with
                                        // its errorCode; any other status reaches onSuccess with
                                        // no argument.
                                        if (response.body()?.status == 1) {

                                            callBackInterface.onSuccess(errorCode)

                                        } else {

                                            callBackInterface.onSuccess()
                                        }

                                    }
                                }

                            }

                            // Set user parameters
                            CallAnalytics.getInstance(myApplicationContext).setUserParameters()

                        } else {

                            // Unsuccessful HTTP responses are turned into a message by parseError;
                            // a missing error body fails the non-null assertion and lands in the
                            // catch below.
                            callBackInterface.onError(parseError(response.errorBody()?.string()!!))

                        }

                    } catch (e: Exception) {

                        System.out.print("Exception ${e.message}")

                        callBackInterface.onError("Exception ${e.message}")

                    } catch (t: Throwable) {

                        System.out.print("Ooops: Something else went wrong")

                        callBackInterface.onError("Ooops: Something else went wrong")

                    }

                }
            }
        }

    }

    /**
     * Builds a Moshi adapter for Runa<Error> on every call, using a Gson TypeToken only to get the
     * generic Type. Only the first entry of the error list is read, and its code is mapped to a
     * fixed message. A null or unknown code gets the default message. For example, a first
     * errorCode of "5.4" returns "Utente disabilitato".
     */
    @Throws(IOException::class)
    private fun parseError(response: String): String {
        val adapter: JsonAdapter<Runa<Error>> =
            Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                .adapter(object : TypeToken<Runa<Error>>() {}.type)

        val error = adapter.fromJson(response)

        val errorMessage = error?.error?.errorList?.first()?.errorCode
        val errorDescription = error?.error?.errorList?.first()?.errorDescription

        Timber.e("Runa error -> $errorMessage : $errorDescription")

        return when (errorMessage) {

            "5.1" -> "Utente non presente o password errata"

            "5.3" -> "Utente presente ma non sottoscritto al codice applicativo passato"

            "5.4" -> "Utente disabilitato"

            "5.5" -> "ProviderId non valido"

            "5.7" -> "End Point del servizio non valido"

            "5.9" -> "Username non valido se null o vuota"

            "5.10" -> "Password non valida se null o vuota"

            "5.11" -> "Double Opt-in non confermato"

            "2.7" -> "Dati mancanti"

            "6.1" -> "L'utente risulta già registrato"

            else -> "Impossibile completare il processo"

        }
    }

}
