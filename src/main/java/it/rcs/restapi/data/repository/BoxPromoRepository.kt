/*
 * Loads one BoxPromo as LiveData through a NetworkBoundResource subclass. Network results are
 * saved to BoxPromoLocalDataSource, and the stored copy is read back from it. The remote address
 * is given per call through fullUrl. Whether the network is used depends only on the caller's
 * forceRefresh flag.
 */
package it.rcs.restapi.data.repository

import android.app.Application
import androidx.lifecycle.LiveData
import it.rcs.database.datasource.BoxPromoLocalDataSource
import it.rcs.database.model.BoxPromo
import it.rcs.restapi.data.source.NetworkBoundResource
import it.rcs.restapi.data.source.api.ApiHandler
import it.rcs.restapi.utils.Resource
import retrofit2.Response

/**
 * Repository for load BoxPromo entity
 *
 * @property application [Application]
 * @property localDataSource [BoxPromoLocalDataSource]
 * @constructor
 * # **Public Methods**
 *  - getBoxPromo
 */
class BoxPromoRepository(private var application: Application) {

    /**
     * The local source is built without the Application, unlike the archive repository.
     */
    private val localDataSource = BoxPromoLocalDataSource()

    suspend fun getBoxPromo(
        forceRefresh: Boolean = true,
        fullUrl: String?
    ): LiveData<Resource<BoxPromo>> {
        return object : NetworkBoundResource<BoxPromo, BoxPromo>() {
            override fun shouldFetch(data: BoxPromo?): Boolean {
                // Stored data is never checked. Because forceRefresh defaults to true, a call
                // fetches unless false is passed.
                return forceRefresh
            }

            override suspend fun createCall(): Response<BoxPromo> {
                // A nullable fullUrl is passed through unchanged, together with the default params
                // from the same ApiHandler instance.
                return ApiHandler.getInstance(application).getApiService().getBoxPromo(
                    fullUrl,
                    ApiHandler.getInstance(application).buildDefaultParams()
                )
            }

            override suspend fun loadFromDb(): BoxPromo? {
                return localDataSource.getBoxPromo()
            }

            override suspend fun saveCallResult(item: BoxPromo) {
                localDataSource.insertBoxPromoDB(item)
            }

        }.build().asLiveData()
    }

    companion object {

        // For Singleton instantiation
        @Volatile
        private var INSTANCE: BoxPromoRepository? = null

        fun getInstance(application: Application): BoxPromoRepository {
            // Same double-checked singleton as the other repositories. The first Application
            // passed is kept.
            return INSTANCE ?: synchronized(this) {
                INSTANCE
                    ?: BoxPromoRepository(application)
                        .also { INSTANCE = it }
            }
        }
    }
}
