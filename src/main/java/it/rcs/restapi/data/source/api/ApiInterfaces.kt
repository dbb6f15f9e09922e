/*
 * Declares the app's HTTP calls for Retrofit as suspend functions that return Response, so HTTP
 * error statuses come back as values rather than exceptions. Most calls take a query map of common
 * params built by ApiHandler, and the @FormUrlEncoded ones send their @Field values as a form
 * body. Methods with a bare @GET or @POST take their address through @Url, and an absolute @Url
 * replaces the base URL. Results are either typed models, often wrapped in CallResponse, or a raw
 * ResponseBody that the caller parses.
 */
package it.rcs.restapi.data.source.api

import it.rcs.database.model.Archives
import it.rcs.database.model.BoxPromo
import it.rcs.database.model.Contenuto
import it.rcs.database.model.HomeRassegna
import it.rcs.database.model.Menus
import it.rcs.database.model.Newsstands
import it.rcs.database.model.Notifications
import it.rcs.database.model.PersonalArchive
import it.rcs.database.model.Service
import it.rcs.database.model.SingleNewsletter
import it.rcs.database.model.StatusData
import it.rcs.database.model.UserDevices
import it.rcs.restapi.data.runa.model.Runa
import it.rcs.restapi.data.runa.model.RunaLinks
import it.rcs.restapi.data.runa.model.UserLinks
import it.rcs.restapi.data.runa.model.request.CookiesResponse
import it.rcs.restapi.data.runa.model.request.RunaRequestBody
import it.rcs.restapi.data.runa.model.request.User
import it.rcs.restapi.data.source.api.response.CallResponse

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The app's remote API. Relative paths are under URL_ENDPOINT; the others take the absolute URL
 * that the configuration (AppSession) or an earlier answer gives. The two header flags drive the
 * cache of BaseOKHttpClient.
 */
interface ApiInterfaces {

    /**
     * Takes no cache headers, unlike the menu, newsstands and archive lists.
     */
    @GET("services")
    suspend fun getServices(@QueryMap params: HashMap<String, String?>): Response<List<Service>>

    /**
     * The two Boolean headers default to false; Retrofit sends a header value as its toString()
     * and leaves the header out when it is null.
     */
    @GET("menu")
    suspend fun getMenu(
        @Header("ApplyOfflineCache") offlineCache: Boolean? = false,
        @Header("ApplyResponseCache") responseCache: Boolean? = false,
        @QueryMap params: HashMap<String, String?>): Response<CallResponse<Menus>>

    @GET("newsstands")
    suspend fun getNewstands(
        @Header("ApplyOfflineCache") offlineCache: Boolean? = false,
        @Header("ApplyResponseCache") responseCache: Boolean? = false,
        @QueryMap params: HashMap<String, String?>): Response<CallResponse<Newsstands>>

    /**
     * year and limit become query params only when they are not null, so with the defaults the URL
     * carries neither of them.
     */
    @GET("archives")
    suspend fun getArchives(
        @Header("ApplyOfflineCache") offlineCache: Boolean? = false,
        @Header("ApplyResponseCache") responseCache: Boolean? = false,
        @QueryMap params: HashMap<String, String?>,
        @Query("year") year: String? = null,
        @Query("limit") limit: Int? = null): Response<CallResponse<Archives>>

    /**
     * Raw body: parsing the index is up to the caller.
     */
    @GET("archives/index")
    suspend fun getArchiveIndex(@QueryMap params: HashMap<String, String?>): Response<ResponseBody>

    @GET("notifications")
    suspend fun getNotifications(
        @Header("ApplyOfflineCache") offlineCache: Boolean? = false,
        @Header("ApplyResponseCache") responseCache: Boolean? = false,
        @QueryMap params: HashMap<String, String?>): Response<CallResponse<Notifications>>

    /**
     * The device and user calls take no cache headers; the repositories that use them build their
     * service with useCache = false.
     */
    @GET("device/status")
    suspend fun getDeviceStatus(@QueryMap params: HashMap<String, String?>): Response<CallResponse<StatusData>>

    @GET("user/devices")
    suspend fun getUserDevices(@QueryMap params: HashMap<String, String?>): Response<CallResponse<UserDevices>>

    /**
     * A POST with no body: the params go only in the query string.
     */
    @POST("user/devices/reset")
    suspend fun resetUserDevices(@QueryMap params: HashMap<String, String?>): Response<CallResponse<Any>>

    @FormUrlEncoded
    @POST("callme")
    suspend fun callRichiamami(
        @QueryMap params: HashMap<String, String?>,
        @Field("nome") nome: String,
        @Field("cognome") cognome: String,
        @Field("telefono") telefono: String,
        @Field("email") email: String): Response<ResponseBody>

    /**
     * The four fields are required non-null Strings; the purchase data goes in the form body, not
     * in the URL.
     */
    @FormUrlEncoded
    @POST("purchase")
    suspend fun callDeviceBuy(
        @QueryMap params: HashMap<String, String?>,
        @Field("marketplace_code") marketplaceCode: String,
        @Field("hash") hash: String,
        @Field("signed_data") signedData: String,
        @Field("signature") signature: String): Response<ResponseBody>

    @GET("personal-archive")
    suspend fun getPersonalArchive(@QueryMap params: HashMap<String, String?>): Response<CallResponse<PersonalArchive>>

    /**
     * page is nullable: a null page is left out of the form, while the other three fields must be
     * present.
     */
    @FormUrlEncoded
    @POST("personal-archive/delete")
    suspend fun deletePersonalArchiveItem(
        @QueryMap params: HashMap<String, String?>,
        @Field("newspaper") newspaper: String,
        @Field("edition") edition: String,
        @Field("issue") issue: String,
        @Field("page") page: String?): Response<ResponseBody>

    /**
     * These GETs take an absolute address passed in by the caller and still append the common
     * params.
     */
    @GET
    suspend fun getBoxPromo(@Url fullUrl: String?, @QueryMap params: HashMap<String, String?>): Response<BoxPromo>

    @GET
    suspend fun getContentDetails(@Url fullUrl: String, @QueryMap params: HashMap<String, String?>): Response<Contenuto>

    @GET
    suspend fun getHomeRassegna(@Url fullUrl: String, @QueryMap params: HashMap<String, String?>): Response<HomeRassegna>

    /**
     * The archive and originals lists come back raw, unlike the typed content and home calls
     * above.
     */
    @GET
    suspend fun getContenutoArchive(@Url fullUrl: String, @QueryMap params: HashMap<String, String?>): Response<ResponseBody>

    @GET
    suspend fun getOriginalsArchive(@Url fullUrl: String, @QueryMap params: HashMap<String, String?>): Response<ResponseBody>

    @Streaming
    @GET
    suspend fun downloadFile(@Url fileUrl: String): Response<ResponseBody>

    /**
     * Retrofit rejects a null value in postData when it builds the request.
     */
    @FormUrlEncoded
    @POST
    suspend fun querySearch(
        @Url fullUrl: String,
        @Header("ApplyOfflineCache") offlineCache: Boolean? = false,
        @Header("ApplyResponseCache") responseCache: Boolean? = false,
        @FieldMap postData: HashMap<String, String>): Response<ResponseBody>

    /**
     * keyword is optional and is omitted when null; getSuggestionField also requires field.
     */
    @GET
    suspend fun getSuggestion(
        @Url fullUrl: String,
        @Header("ApplyOfflineCache") offlineCache: Boolean? = false,
        @Header("ApplyResponseCache") responseCache: Boolean? = false,
        @Query("keyword") searchTerm: String? = null): Response<ResponseBody>

    @GET
    suspend fun getSuggestionField(
        @Url fullUrl: String,
        @Header("ApplyOfflineCache") offlineCache: Boolean? = false,
        @Header("ApplyResponseCache") responseCache: Boolean? = false,
        @Query("field") field: String,
        @Query("keyword") searchTerm: String? = null): Response<ResponseBody>

    /**
     * The parameter named NEWSLETTER_ENDPOINT carries the full URL of each newsletter call;
     * subscribe and unsubscribe answer with a typed SingleNewsletter.
     */
    @GET
    suspend fun getNewsletter(
        @Url NEWSLETTER_ENDPOINT: String,
        @Header("ApplyOfflineCache") offlineCache: Boolean? = false,
        @Header("ApplyResponseCache") responseCache: Boolean? = false): Response<ResponseBody>

    @GET
    suspend fun getSubscribe(
        @Url NEWSLETTER_ENDPOINT: String,
        @Query("idNewsletter") idNewsletter: String,
        @Query("runaUserId") runaUserId: String,
        @Query("email") email: String): Response<SingleNewsletter>

    @GET
    suspend fun getUnsubscribe(
        @Url NEWSLETTER_ENDPOINT: String,
        @Query("idNewsletter") idNewsletter: String,
        @Query("runaUserId") runaUserId: String): Response<SingleNewsletter>

    /**
     * The base URL of this service is the cookies endpoint itself.
     */
    @GET(".")
    suspend fun getCookies(
        @Query("idUser") idUser: String,
        @Query("sessionId") sessionId: String): Response<CookiesResponse>

    @GET
    suspend fun getRunaLink(
        @Url url: String,
        @Header("ApplyOfflineCache") offlineCache: Boolean? = false,
        @Header("ApplyResponseCache") responseCache: Boolean? = false): Response<Runa<RunaLinks>>

    /**
     * runaCall answers with Runa<UserLinks>, the type that AppSession.saveRunaUserResponse stores,
     * while logout answers with an untyped Runa<Any>.
     */
    @POST
    suspend fun runaCall(
        @Header("ApplyOfflineCache") offlineCache: Boolean? = false,
        @Header("ApplyResponseCache") responseCache: Boolean? = false,
        @Url fullUrl: String,
        @Body requestBody: RunaRequestBody): Response<Runa<UserLinks>>

    @POST
    suspend fun runaCallLogout(
        @Header("ApplyOfflineCache") offlineCache: Boolean? = false,
        @Header("ApplyResponseCache") responseCache: Boolean? = false,
        @Url fullUrl: String,
        @Body requestBody: RunaRequestBody): Response<Runa<Any>>

    /**
     * The two headers come in the opposite order and under other names here: onlineMode is sent as
     * ApplyResponseCache and applyOfflineCache as ApplyOfflineCache, so positional arguments must
     * follow this order. A relative relativePath is resolved against the base URL, and an absolute
     * one replaces it.
     */
    @POST
    suspend fun runaCallGetData(
        @Header("ApplyResponseCache") onlineMode: Boolean? = false,
        @Header("ApplyOfflineCache") applyOfflineCache: Boolean? = false,
        @Url relativePath: String,
        @Body requestBody: RunaRequestBody): Response<Runa<User>>
}
