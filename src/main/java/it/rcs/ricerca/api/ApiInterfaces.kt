/*
 * Declares the search API as suspend Retrofit calls that return Response, so HTTP error codes
 * arrive inside the Response instead of being thrown. The two Boolean headers are markers that
 * ApiHandler's cache interceptors read.
 */
package it.rcs.ricerca.api

import it.rcs.ricerca.model.search.SearchResult

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiInterfaces {

    /**
     * postData becomes the form-encoded request body, with one field for each map entry.
     */
    @FormUrlEncoded
    @POST
    suspend fun querySearch(
        @Url fullUrl: String,
        @retrofit2.http.Header("ApplyOfflineCache") offlineCache: Boolean? = false,
        @retrofit2.http.Header("ApplyResponseCache") responseCache: Boolean? = false,
        @FieldMap postData: HashMap<String, String?>): Response<SearchResult>

    /**
     * Suggestions come back as a raw ResponseBody, and the caller parses it.
     */
    @GET
    suspend fun getSuggestion(
        @Url fullUrl: String,
        @retrofit2.http.Header("ApplyOfflineCache") offlineCache: Boolean? = false,
        @retrofit2.http.Header("ApplyResponseCache") responseCache: Boolean? = false,
        @Query("keyword") searchTerm: String? = null): Response<ResponseBody>

    @GET
    suspend fun getSuggestionField(
        @Url fullUrl: String,
        @retrofit2.http.Header("ApplyOfflineCache") offlineCache: Boolean? = false,
        @retrofit2.http.Header("ApplyResponseCache") responseCache: Boolean? = false,
        @Query("field") field: String,
        @Query("keyword") searchTerm: String? = null): Response<ResponseBody>

}
