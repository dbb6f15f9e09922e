/*
 * Wraps the newsletter web calls: one Retrofit service loads a user's newsletter list, and a
 * second service, built with a different base URL, handles subscribe and unsubscribe. The endpoint
 * paths are read from AppSession once, when the repository is constructed. Each method passes its
 * arguments straight to ApiInterfaces and returns the raw Retrofit Response. The caller must check
 * the status code and the body. A single shared instance comes from getInstance.
 */
package it.rcs.restapi.data.repository

import android.app.Application
import it.rcs.database.model.SingleNewsletter
import it.rcs.restapi.AppSession
import it.rcs.restapi.data.source.api.ApiHandler
import it.rcs.restapi.data.source.api.ApiInterfaces
import okhttp3.ResponseBody
import retrofit2.Response

class NewsletterRepository(private var application: Application) {

    /**
     * These values are copied when the object is built, and getInstance keeps one object. A later
     * change to AppSession's endpoints is therefore not seen by the shared instance.
     */
    private val NEWSLETTER_ENDPOINT = AppSession.endpointNewsletter
    private val NEWSLETTER_SUBSCRIBE_ENDPOINT = AppSession.endpointNewsletterSubscribe
    private val NEWSLETTER_UNSUBSCRIBE_ENDPOINT = AppSession.endpointNewsletterUnsubscribe

    private val webservice: ApiInterfaces =
        ApiHandler.getInstance(application).getApiService(baseUrl = "https://www.news-portal.example/community-service/rest/")
    private val singlewebservice: ApiInterfaces =
        ApiHandler.getInstance(application).getApiService(baseUrl = "https://www.news-portal.example/communitynew/accesso/")

    /**
     * runa_id is appended with plus and no separator is added. The endpoint string must already
     * end with any delimiter the path needs.
     */
    suspend fun callNewsletter(runa_id: String): Response<ResponseBody> =
        webservice.getNewsletter(NEWSLETTER_ENDPOINT = NEWSLETTER_ENDPOINT.plus(runa_id), false, true)

    suspend fun callSubscribe(
        idNewsletter: String,
        runaUserId: String,
        email: String
    ): Response<SingleNewsletter> =
        singlewebservice.getSubscribe(
            NEWSLETTER_ENDPOINT = NEWSLETTER_SUBSCRIBE_ENDPOINT,
            idNewsletter = idNewsletter,
            runaUserId = runaUserId,
            email = email
        )

    suspend fun callUnsubscribe(idNewsletter: String, runaUserId: String): Response<SingleNewsletter> =
        singlewebservice.getUnsubscribe(
            NEWSLETTER_ENDPOINT = NEWSLETTER_UNSUBSCRIBE_ENDPOINT,
            idNewsletter = idNewsletter,
            runaUserId = runaUserId
        )

    companion object {

        @Volatile private var instance: NewsletterRepository? = null

        // Double-checked locking works with the volatile field. The first check skips the lock
        // once the instance exists, and the second check stops two threads from both constructing
        // it. The application passed on later calls is ignored.
        fun getInstance(application: Application): NewsletterRepository =
            instance ?: synchronized(this) {
                instance ?: NewsletterRepository(application).also { instance = it }
            }
    }
}
