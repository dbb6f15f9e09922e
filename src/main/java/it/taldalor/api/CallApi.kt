package it.taldalor.api

import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * The reader's calls to the app's API. Each call blocks, so it runs off the main thread, and
 * returns the JSON text of a successful answer, or null. Requests carry the session's bearer token
 * and the app id as User-Agent, like the app's own client.
 */
class CallApi private constructor() {

    val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
            val token = AppSession.runaUserResponse?.sessionId
            if (!token.isNullOrEmpty()) request.header("Authorization", "Bearer $token")
            Params.getInstance()?.appId?.let { request.header("User-Agent", it) }
            chain.proceed(request.build())
        }
        .build()

    /** GET endpoint + "timone/<newspaper>/<edition>/<issue>" with params: {"timone": {...}}. */
    fun getTimone(endpoint: String, newspaper: String, edition: String, issue: String, params: Map<String, String?>): String? {
        val url = "${endpoint}timone/$newspaper/$edition/$issue".toHttpUrl().newBuilder()
        params.forEach { (key, value) -> if (value != null) url.addQueryParameter(key, value) }
        return execute(Request.Builder().url(url.build()).build())
    }

    /**
     * POST endpoint + "personal-archive/save", params as a form: {"status": "OK", ...}. Its caller
     * runs it on a bare thread, so a failed connection gives null too.
     */
    fun saveContentPersonalArchive(endpoint: String, params: Map<String, String?>): String? {
        val form = FormBody.Builder()
        params.forEach { (key, value) -> if (value != null) form.add(key, value) }
        return try {
            execute(Request.Builder().url("${endpoint}personal-archive/save").post(form.build()).build())
        } catch (e: IOException) {
            null
        }
    }

    private fun execute(request: Request): String? =
        client.newCall(request).execute().use { response -> if (response.isSuccessful) response.body?.string() else null }

    companion object {
        @Volatile
        private var instance: CallApi? = null

        fun getInstance(): CallApi = instance ?: synchronized(this) { instance ?: CallApi().also { instance = it } }
    }
}
