/*
 * Fetches the cookie list for the current Runa user from the cookies endpoint on the IO dispatcher
 * and returns a Deferred for the caller to await. The user id and session id come from AppSession.
 * A missing id, an unsuccessful response or any caught exception gives null instead of throwing.
 * One shared instance comes from getInstance.
 */
package it.rcs.restapi.data.repository

import android.app.Application
import android.content.Context
import it.rcs.restapi.AppSession
import it.rcs.restapi.data.runa.model.request.Cookie
import it.rcs.restapi.data.source.api.ApiHandler
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import retrofit2.HttpException
import timber.log.Timber

class CookiesRepository(private var application: Application) {

    suspend fun getCookies(context: Context) : Deferred<List<Cookie>?>{
        val handler = CoroutineExceptionHandler { _, exception ->
            Timber.d("$exception handled !")
        }
        // A new scope is created for each call, so the job is tied to no caller's lifecycle.
        // Awaiting the Deferred yields the cookies or null.
        return CoroutineScope(Dispatchers.IO + handler).async {
            try  {
                // The service is built on every call from AppSession.endpointCorriereCookies, so a
                // changed endpoint takes effect on the next request.
                val webService =
                    ApiHandler.getInstance(application).getApiService(true, AppSession.endpointCorriereCookies)
                // A missing user or session ends as null without a request being sent.
                val idUserDataRunaUser = AppSession.getRunaUserDataResponse(application)?.user?.idUser?.toString()
                    ?: return@async null
                val runaSessionId = AppSession.getRunaUserResponse()?.sessionId?.toString()
                    ?: return@async null
                val response = webService.getCookies(idUserDataRunaUser, runaSessionId)
                // A successful reply with a null body also yields null.
                if (response.isSuccessful) {
                    response.body()?.cookies
                } else {
                    print("Error: ${response.code()}")
                    null
                }

            } catch (e: HttpException) {
                // HttpException is caught before the general Exception so that its message gets
                // printed. Both branches return null.
                print("Exception ${e.message}")
                null
            } catch (e: Exception) {
                print("Ooops: Something else went wrong")
                null
            }
        }
    }

    companion object {

        @Volatile private var INSTANCE: CookiesRepository? = null

        fun getInstance(application: Application): CookiesRepository {
            // Same double-checked locking as the other repositories: once an instance exists,
            // later application arguments are ignored.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: CookiesRepository(application).also { INSTANCE = it }
            }
        }
    }

}
