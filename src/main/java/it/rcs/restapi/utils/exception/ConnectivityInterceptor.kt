package it.rcs.restapi.utils.exception

import android.content.Context
import it.rcs.utility.Utility
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Fails a request at once, with NoConnectivityException, when the device is offline.
 */
class ConnectivityInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!Utility.isConnected(context)) {
            throw NoConnectivityException()
        }
        return chain.proceed(chain.request())
    }
}
