/*
 * Loads originals content through NetworkBoundResource and loads the archive as a raw body. Both
 * go through a service based on URL_DEPLOY and take a full URL per call. The content path stores
 * each fetched Contenuto in OriginalsLocalDataSource and reads it back from there. The archive
 * path skips local storage entirely. A single shared instance comes from getInstance.
 */
package it.rcs.restapi.data.repository

import android.app.Application
import androidx.lifecycle.LiveData
import it.rcs.database.datasource.OriginalsLocalDataSource
import it.rcs.database.model.Contenuto
import it.rcs.restapi.URL_DEPLOY
import it.rcs.restapi.data.source.NetworkBoundResource
import it.rcs.restapi.data.source.api.ApiHandler
import it.rcs.restapi.data.source.api.ApiInterfaces
import it.rcs.restapi.utils.Resource
import okhttp3.ResponseBody
import retrofit2.Response

class OriginalsRepository(private var application: Application) {

    private val webservice: ApiInterfaces =
        ApiHandler.getInstance(application).getApiService(baseUrl = URL_DEPLOY)
    private val localDataSource: OriginalsLocalDataSource =
        OriginalsLocalDataSource()

    /**
     * forceRefresh defaults to true, so a call that passes only fullUrl always asks shouldFetch
     * for a network request.
     */
    suspend fun getContenuti(
        forceRefresh: Boolean = true,
        fullUrl: String
    ): LiveData<Resource<Contenuto>> = object : NetworkBoundResource<Contenuto, Contenuto>() {

        override suspend fun saveCallResult(item: Contenuto) =
            localDataSource.insertOriginalsItem(item)

        override suspend fun createCall(): Response<Contenuto> =
            webservice.getContentDetails(
                fullUrl,
                ApiHandler.getInstance(application).buildDefaultParams()
            )

        // Only the flag is checked, not the stored data. With false, the stored item is used even
        // if it is missing.
        override fun shouldFetch(data: Contenuto?): Boolean = forceRefresh

        override suspend fun loadFromDb(): Contenuto {
            return localDataSource.getOriginalsItems()
        }
    }.build().asLiveData()

    /**
     * Returns the unparsed body, which is not stored locally. The caller must read and close the
     * ResponseBody.
     */
    suspend fun getOriginalsArchive(fullUrl: String): Response<ResponseBody> =
        webservice.getOriginalsArchive(
            fullUrl,
            params = ApiHandler.getInstance(application).buildDefaultParams()
        )


    companion object {

        @Volatile
        private var instance: OriginalsRepository? = null

        // Double-checked locking on the volatile field. Later application arguments are ignored.
        fun getInstance(application: Application): OriginalsRepository =
            instance ?: synchronized(this) {
                instance ?: OriginalsRepository(application).also { instance = it }
            }
    }

}
