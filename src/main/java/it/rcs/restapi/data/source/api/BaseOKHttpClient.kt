/*
 * Builds OkHttp client builders that share a disk cache and two caching interceptors that requests
 * switch on through their own headers. getInstance stores the Application whenever it gets a
 * non-null argument and creates one shared instance. createOkHttpClientBuilder adds the 10 MiB
 * cache and the offline interceptor only if an Application was stored before it runs, so
 * getInstance(application) has to come first for offline caching to work. The online network
 * interceptor is added in either case. Requests opt in by sending ApplyOfflineCache or
 * ApplyResponseCache with the value "true".
 */
package it.rcs.restapi.data.source.api

import android.app.Application
import it.rcs.utility.Utility
import javax.inject.Singleton
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import timber.log.Timber

class BaseOKHttpClient {
    @Singleton
    fun createOkHttpClientBuilder(): OkHttpClient.Builder {
        val client = OkHttpClient.Builder()
        if (appContext != null) {
            val cache = Cache(
                appContext!!.cacheDir,
                (10 * 1024 * 1024).toLong()
            ) // 10 MiB
            client.cache(cache)
            // As an application interceptor it runs before OkHttp's cache, so the Cache-Control it
            // writes on the request controls the cache lookup.
            client.addInterceptor(getInterceptorOffline(appContext as Application))
        }
        // Network interceptors run after the cache and see only responses that came from the
        // network, so the Cache-Control written here decides how long the cache keeps them.
        client.addNetworkInterceptor(ONLINE_INTERCEPTOR)
        return client
    }

    private fun getInterceptorOffline(application: Application): Interceptor {
        return Interceptor { chain -> offlineInterceptor(application, chain) }
    }

    private var ONLINE_INTERCEPTOR =
        Interceptor { chain -> onlineInterceptor(chain) }

    companion object {
        @Volatile
        private var INSTANCE: BaseOKHttpClient? = null
        private var appContext: Application? = null
        private fun onlineInterceptor(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            val originalResponse = chain.proceed(chain.request())
            val applyResponseCache = originalRequest.header("ApplyResponseCache")
            // toBoolean is true only for "true" in any letter case; any other value or a missing
            // header leaves the response unchanged.
            if (applyResponseCache != null && applyResponseCache.toBoolean()) {
                val maxAge = 60 // read from cache for 60 seconds even if there is internet connection
                Timber.i("Menus cache applied")
                return originalResponse.newBuilder()
                    .removeHeader("ApplyResponseCache")
                    .header("Cache-Control", "public, max-age=$maxAge")
                    .build()
            } else {
                Timber.i("Menus cache not applied")
            }
            return originalResponse
        }

        private fun offlineInterceptor(application: Application, chain: Interceptor.Chain): Response {
            var request = chain.request()
            val applyOfflineCache = request.header("ApplyOfflineCache")
            if (applyOfflineCache != null && applyOfflineCache.toBoolean()) {
                // When offline, only-if-cached makes OkHttp answer from the cache with entries up
                // to 86400 seconds stale, or with a 504 if nothing is cached.
                if (!Utility.isConnected(application)) {
                    val maxStale = 60 * 60 * 24 // tolerate 1-day stale
                    Timber.i("Offline cache applied")
                    request = request.newBuilder()
                        .removeHeader("ApplyOfflineCache")
                        .header(
                            "Cache-Control",
                            "public, only-if-cached, max-stale=$maxStale"
                        )
                        .build()
                }
            } else {
                Timber.i("Offline cache not applied")
            }
            return chain.proceed(request)
        }

        fun getInstance(application: Application? = null) : BaseOKHttpClient {
            if (application != null) appContext = application
            // Double-checked locking on the volatile field means only the first caller creates the
            // instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: BaseOKHttpClient().also { INSTANCE = it }
            }
        }

    }
}
