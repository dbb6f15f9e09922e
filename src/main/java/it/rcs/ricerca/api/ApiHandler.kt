/*
 * Builds Retrofit clients for the search API. Their OkHttp stack attaches the session bearer
 * token, retries after a 401 when the session id has changed, and controls caching through two
 * marker headers sent by ApiInterfaces. Each getApiService call creates a new OkHttpClient, but
 * all of these clients share one disk cache. Application interceptors run in the order they are
 * added: token, connectivity check, then offline cache. The online cache rule is a network
 * interceptor, so it runs only on responses that actually come from the server.
 */
package it.rcs.ricerca.api

import android.content.Context
import android.util.Log

import it.rcs.restapi.AppSession
import it.rcs.restapi.utils.exception.ConnectivityInterceptor
import it.rcs.utility.Utility

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiHandler {

    var token: String? = null
    private var sharedCache: Cache? = null
    /**
     * These endpoint values are read from AppSession once, when the object is first accessed, so
     * later changes in AppSession are not reflected here.
     */
    val SEARCH_ENDPOINT : String = AppSession.endpointRicerca
    val SUGGESTION_ENDPOINT : String = AppSession.endpointRicercaAutocomplete
    val SUGGESTION_FIELD_ENDPOINT : String = AppSession.endpointRicercaAutocompleteField


    private fun getOkHttpClient(context: Context): OkHttpClient{
        val httpClient = OkHttpClient.Builder()
        val cacheSize = 10 * 1024 * 1024 // 10 MB
        // The cache is created on first use and reused afterwards, so every client writes to the
        // same 10 MB store under cacheDir.
        val cache = sharedCache ?: Cache(context.cacheDir, cacheSize.toLong()).also { sharedCache = it }
        httpClient.cache(cache)

        httpClient.addInterceptor (object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                // The token is reread on every request, so a new session id is picked up without
                // rebuilding the client; a null or empty id leaves the request unchanged.
                token = AppSession.runaUserResponse?.sessionId
                var request = chain.request()
                val builder = request.newBuilder()
                token?.let {
                    if (it.isNotEmpty()) {
                        builder.header("Authorization", "Bearer $token")
                        request = builder.build()
                    }
                }
                return chain.proceed(request)
            }
        })

        // OkHttp calls this after a 401 response. The request is retried only when the current
        // sessionId is non-empty and differs from the one already sent.
        httpClient.authenticator { _, response ->
            response.code()
            token = AppSession.runaUserResponse?.sessionId
            // Returning null ends authentication and hands the 401 response back to the caller.
            if (token.isNullOrEmpty() || response.request().header("Authorization") == "Bearer $token") null
            else response.request().newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        }
        httpClient.addInterceptor(ConnectivityInterceptor(context))
        httpClient.addInterceptor(getInterceptorOffline(context))
        httpClient.addNetworkInterceptor(ONLINE_INTERCEPTOR)
        return httpClient.build()
    }

    /**
     * When the request carries ApplyResponseCache true, the server response gets max-age=60, which
     * lets the shared cache serve it for 60 seconds. Other responses keep the server's own caching
     * headers.
     */
    private var ONLINE_INTERCEPTOR = Interceptor { chain ->
        val original = chain.request()
        val originalResponse = chain.proceed(chain.request())
        val applyResponseResponse = original.header("ApplyResponseCache")?.toBoolean()
        if (applyResponseResponse != null && applyResponseResponse) {
            Log.i("ApiHandler", "Menus cache applied")
            originalResponse
                .newBuilder()
                .removeHeader("ApplyResponseCache")
                .header("Cache-Control", "public, max-age=" + 60 * 1)
                .build()
        }else{
            Log.i("ApiHandler", "Menus cache not applied")
            originalResponse
        }
    }

    private fun getInterceptorOffline(context: Context): Interceptor {
        return Interceptor { chain ->
            var request = chain.request()
            // The request is rewritten to only-if-cached with a max-stale of 86400 seconds (one
            // day) only when the header parses as true and there is no connectivity. When online,
            // the request passes through unchanged.
            request = if (request.header("ApplyOfflineCache")?.toBoolean() != null && request.header("ApplyOfflineCache")?.toBoolean()!!) {
                if (!Utility.isConnected(context)) {
                    Log.i("ApiHandler", "Offline cache applied")
                    request.newBuilder().removeHeader("ApplyOfflineCache")
                        .header(
                            "Cache-Control",
                            "public, only-if-cached, max-stale=" + 60 * 60 * 24
                        ).build()
                }else request
            } else {
                Log.i("ApiHandler", "Offline cache not applied")
                request
            }
            chain.proceed(request)
        }
    }

    @JvmOverloads
    fun getApiService(context: Context, useConverter: Boolean = true, ENDPOINT: String = "http://localhost/"): ApiInterfaces {
        val adapter = Retrofit.Builder()
            .baseUrl(ENDPOINT)
            .client(getOkHttpClient(context))
        if (useConverter) adapter.addConverterFactory(MoshiConverterFactory.create())
        return adapter.build().create(ApiInterfaces::class.java)
    }


}
