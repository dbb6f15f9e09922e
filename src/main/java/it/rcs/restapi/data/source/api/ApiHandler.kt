/*
 * Builds Retrofit services for the main REST endpoint and the Runa session endpoint, plus the app
 * and device parameter maps sent with requests. One shared ApiHandler comes from getInstance.
 * Every service call builds a new OkHttp client from BaseOKHttpClient's builder. That client reads
 * the session id from AppSession when each request is sent, pins certificates and, when a token is
 * needed, gets an authenticator whose own Runa service needs no token.
 */
package it.rcs.restapi.data.source.api

import android.app.Application

import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.restapi.R
import it.rcs.restapi.URL_ENDPOINT
import it.rcs.restapi.data.runa.model.request.RunaRequestBody
import it.rcs.utility.UUIDHandler

import java.io.IOException

import okhttp3.CertificatePinner
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

import timber.log.Timber

class ApiHandler(private var application: Application) {

    companion object {

        @Volatile
        private var sharedHandler: ApiHandler? = null

        /**
         * Double-checked locking. The first caller's Application is kept, and later arguments are
         * ignored.
         */
        fun getInstance(application: Application): ApiHandler {
            return sharedHandler ?: synchronized(this) {
                sharedHandler ?: ApiHandler(application).also { sharedHandler = it }
            }

        }
    }

    /**
     * Overwritten on every intercepted request with the session id read at that moment, which may
     * be null.
     */
    private var token: String? = null

    private fun getOkHttpClient(needToken: Boolean): OkHttpClient {
        val builder = BaseOKHttpClient.getInstance(application).createOkHttpClientBuilder()

        // Adds the session bearer token (when requested) and the app id as User-Agent
        builder.addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val sessionToken = AppSession.runaUserResponse?.sessionId
                token = sessionToken
                Timber.d("Token SessionID: $sessionToken")
                var request = chain.request().newBuilder()
                if (needToken) {
                    // A null or empty session id sends the request without an Authorization header
                    // instead of failing it.
                    if (sessionToken != null && sessionToken.isNotEmpty()) {
                        request = request.header("Authorization", "Bearer $sessionToken")
                    }
                }
                // Params must be initialised before any request is sent, or the !! throws inside
                // the interceptor.
                request.header("User-Agent", Params.getInstance()!!.appId)

                return chain.proceed(request.build())
            }
        })

        // On a 401 the session is renewed through its refresh link and the request sent again.
        if (needToken) {
            // The refresh service is built with needToken = false, so its client has no
            // authenticator and building it does not recurse. The request body is filled once,
            // when this client is built.
            builder.authenticator(CustomAuthenticator(getRunaApiService(needToken = false), RunaRequestBody().apply {
                providerId = Params.getInstance()!!.keyRuna
                applicationId = application.getString(R.string.runa_application_id)
            }))
        }

        // Both hosts share one pin. Hosts not listed here are not pinned.
        val certificatePinner = CertificatePinner.Builder()
            .add("api.newsapp.example",
                "sha256/x4QzPSC810K5/cMjb05Qm4k3Bw5zBn4lTdO/nEW/Td4=")
            .add("deploy.newsapp.example",
                "sha256/x4QzPSC810K5/cMjb05Qm4k3Bw5zBn4lTdO/nEW/Td4=")
            .build()
        return builder.certificatePinner(certificatePinner).build()
    }

    /**
     * Gives Java callers an overload for each trailing default.
     */
    @JvmOverloads
    fun getApiService(useConverter: Boolean = true, baseUrl: String = URL_ENDPOINT, needToken: Boolean = true, useCache: Boolean = true): ApiInterfaces {
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(getOkHttpClient(needToken).let { if (useCache) it else it.newBuilder().cache(null).build() })

        if (useConverter) {
            retrofit.addConverterFactory(MoshiConverterFactory.create())
        }

        return retrofit.build().create(ApiInterfaces::class.java)
    }

    @JvmOverloads
    fun getRunaApiService(useConverter: Boolean = true, endpoint: String = Params.getInstance()!!.endpointRuna, needToken: Boolean = true): ApiInterfaces {
        val retrofit = Retrofit.Builder()
            .baseUrl(endpoint)
            .client(getOkHttpClient(needToken))

        // Without the Moshi converter, only Retrofit's built-in body types can be used in
        // ApiInterfaces.
        if (useConverter) {
            retrofit.addConverterFactory(MoshiConverterFactory.create())
        }

        return retrofit.build().create(ApiInterfaces::class.java)
    }

    /**
     * Each call returns a new mutable map, and any of its values may be null.
     */
    fun buildDefaultParams(): HashMap<String, String?> {
        return Params.getInstance()!!.let {
            hashMapOf(
                "appid" to it.appId,
                "deviceplatform" to it.devicePlatform,
                "environment" to it.environment,
                "appversion" to it.appVersion,
                "devicetype" to it.deviceType,
                "devicemodel" to it.deviceName,
                "deviceid" to it.deviceId,
                "marketplace" to it.marketPlace
            )
        }
    }

    fun buildParamsBuy(): HashMap<String, String?> {
        return buildDefaultParams().apply {
            // Changes only the copy returned by buildDefaultParams.
            put("cntrlcd", UUIDHandler.getCntrlcd().toString())
        }
    }

}
