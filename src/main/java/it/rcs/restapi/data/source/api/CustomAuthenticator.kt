/*
 * Handles 401 answers for OkHttp by renewing the session through the stored refresh link and
 * building a retry with the new bearer token. authenticate checks, in order, the x-no-refresh
 * opt-out, whether a refresh link exists and the retry counter carried in xInternalRetryCount,
 * then renews synchronously. A renewal with a body updates the session id in AppSession and
 * retries only when the failed request carried a different Authorization value. A renewal without
 * a body clears the stored session. Returning null tells OkHttp to stop and deliver the 401.
 */
package it.rcs.restapi.data.source.api

import it.rcs.restapi.AppSession
import it.rcs.restapi.data.runa.model.Runa
import it.rcs.restapi.data.runa.model.request.RunaRequestBody
import it.rcs.restapi.data.runa.model.request.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import timber.log.Timber

/**
 * Refreshes the session on 401 responses and retries the request with the new token.
 **/
class CustomAuthenticator(
    private val apiInterface: ApiInterfaces,
    private val requestRuna: RunaRequestBody,
) : Authenticator {

    companion object {
        const val MAX_ALLOWABLE_RETRY_ATTEMPTS = 3
        /**
         * The counter travels on each retried request. The first 401 has no header and counts as
         * 0, so its retry carries 1. Once a 401 arrives on a request carrying 3, no renewal is
         * attempted.
         */
        const val HEADER_RETRY_COUNT = "xInternalRetryCount"
    }

    private fun isUnauthorized(response: Response): Boolean = response.code == 401

    override fun authenticate(route: Route?, originalResponse: Response): Request? {
        if (isUnauthorized(originalResponse)) {
            if (!isEligibleForRefresh(originalResponse)) return null
            if (!isTokenRenewable() || retryCount(originalResponse) >= MAX_ALLOWABLE_RETRY_ATTEMPTS) {
                Timber.d("Debug - 401: callback error")
            } else {
                val currentAuthData = renewToken()
                Timber.d("Debug - 401: Renewed auth data $currentAuthData")
                if(currentAuthData !=null ) {
                    // The renewed session id is kept for later calls; the stored links stay (the refresh has none).
                    AppSession.saveRunaUserResponse(AppSession.runaUserResponse?.copy(sessionId = currentAuthData.sessionId))
                    // If the failed request already used the renewed token, retrying would repeat
                    // the same failure, so null is returned instead.
                    if (canRetryRequest(originalResponse, currentAuthData)) {
                        return retryRequest(
                            originalResponse,
                            currentAuthData,
                            retryCount(originalResponse) + 1
                        )
                    }
                } else {
                    Timber.d("Debug - 401: Clearing local auth data")
                    AppSession.saveRunaUserResponse(null)
                }
            }
        }
        return null
    }

    /**
     * Needs at least one Authorization header and compares only the first value. A null
     * currentAuthData compares against "Bearer null".
     */
    private fun canRetryRequest(
        originalResponse: Response,
        currentAuthData: Runa<User>?
    ) = originalResponse.request.headers("Authorization").isNotEmpty()
            && originalResponse.request.headers("Authorization")[0] !=
            "Bearer ${currentAuthData?.sessionId}"

    private fun isTokenRenewable() = AppSession.runaUserResponse?.links?.refreshToken?.href != null

    private fun isEligibleForRefresh(originalResponse: Response)
    : Boolean = originalResponse.request.header("x-no-refresh") != "true"

    private fun renewToken(): Runa<User>? {
        // authenticate is synchronous on OkHttp's calling thread, so the suspend refresh call is
        // run with the thread blocked until it returns.
        return runBlocking {
            val href = AppSession.runaUserResponse?.links?.refreshToken?.href!!
            // the session to renew is the current one, not the one of when this client was built,
            // in a copy of the body, so that refreshes on two threads don't share one
            val call = apiInterface.runaCallGetData(
                onlineMode = false,
                applyOfflineCache = true,
                relativePath = href,
                requestBody = requestRuna.copy(sessionId = AppSession.runaUserResponse?.sessionId)
            )
            withContext(Dispatchers.Main){
                // Only a 2xx answer yields a body; any other answer gives null, which authenticate
                // treats as a failed renewal.
                if (call.isSuccessful) {
                    call.body()
                } else null
            }
        }
    }

    /**
     * The old Authorization and counter headers are removed before adding the new ones, so the
     * retry carries exactly one of each.
     */
    private fun retryRequest(
        it: Response,
        currentAuthData: Runa<User>?,
        retryCount: Int
    ) = currentAuthData?.let { runaUser ->
        it.request.newBuilder()
            .removeHeader("Authorization")
            .removeHeader(HEADER_RETRY_COUNT)
            .addHeader("Authorization", "Bearer ${runaUser.sessionId}")
            .addHeader(HEADER_RETRY_COUNT, retryCount.toString())
            .build()
    }

    /**
     * A missing header counts as 0. A non-numeric value makes parseInt throw
     * NumberFormatException.
     */
    private fun retryCount(response: Response?) = response?.let {
        Integer.parseInt(
            it.request.header(HEADER_RETRY_COUNT) ?: "0"
        )
    } ?: 0

}
