/*
 * Provides Contenuto and HomeRassegna data as LiveData of Resource. Each request is an anonymous
 * NetworkBoundResource whose hooks pair a call on webservice with writes and reads on
 * localDataSource. getContenutiArchive is a raw request that skips the local store. Every request
 * passes the caller's fullUrl together with default parameters freshly built by ApiHandler. One
 * shared instance comes from getInstance, so webservice and localDataSource are created only once.
 */
package it.rcs.restapi.data.repository

import android.app.Application
import androidx.lifecycle.LiveData
import it.rcs.database.datasource.ContenutoLocalDataSource
import it.rcs.database.model.Contenuto
import it.rcs.database.model.HomeRassegna
import it.rcs.restapi.URL_DEPLOY
import it.rcs.restapi.data.source.NetworkBoundResource
import it.rcs.restapi.data.source.api.ApiHandler
import it.rcs.restapi.data.source.api.ApiInterfaces
import it.rcs.restapi.utils.Resource
import okhttp3.ResponseBody
import retrofit2.Response

/**
 *
 * @constructor Creates the repository
 * @param application pass the application context
 */
class ContenutoRepository(private var application: Application) {

    /**
     * Created once, with the deploy base URL, when the repository is constructed.
     */
    private val webservice: ApiInterfaces =
        ApiHandler.getInstance(application).getApiService(true, URL_DEPLOY)
    private val localDataSource = ContenutoLocalDataSource()

    suspend fun getContenuti(
        forceRefresh: Boolean = true,
        fullUrl: String
    ): LiveData<Resource<Contenuto>> {

        return object : NetworkBoundResource<Contenuto, Contenuto>() {

            override suspend fun saveCallResult(item: Contenuto) {
                localDataSource.insertContenutosDB(item)
            }

            /**
             * The default parameters are rebuilt from ApiHandler each time a call is created, not
             * stored in the repository.
             */
            override suspend fun createCall() = webservice.getContentDetails(
                fullUrl,
                ApiHandler.getInstance(
                    application
                ).buildDefaultParams()
            )

            /**
             * The cached data is ignored, so fetching depends only on forceRefresh. With the
             * default of true, every request asks for a network call.
             */
            override fun shouldFetch(data: Contenuto?): Boolean = forceRefresh

            /**
             * May return null when nothing is stored, unlike loadFromDb in getHomeRassegna, which
             * declares a non-null HomeRassegna.
             */
            override suspend fun loadFromDb(): Contenuto? = localDataSource.getContenuto()


        }.build().asLiveData()
    }

    /**
     * Returns a networkboundresource with type HomeRassegna
     * @param forceRefresh if you want to force a call on network (true is the default value)
     * @param fullUrl a String containing the whole url domain
     * @return a LiveData of type Resource<HomeRassegna>
     */
    suspend fun getHomeRassegna(
        forceRefresh: Boolean = true,
        fullUrl: String
    ): LiveData<Resource<HomeRassegna>> {
        return object : NetworkBoundResource<HomeRassegna, HomeRassegna>() {

            override suspend fun saveCallResult(item: HomeRassegna) {
                localDataSource.insertHomeRassegnaDB(item)
            }

            override suspend fun createCall() = webservice.getHomeRassegna(
                fullUrl,
                ApiHandler.getInstance(
                    application
                ).buildDefaultParams()
            )

            override fun shouldFetch(data: HomeRassegna?): Boolean = forceRefresh

            override suspend fun loadFromDb(): HomeRassegna = localDataSource.getHomeRassegna()


        }.build().asLiveData()
    }

    /**
     * Returns the raw Retrofit Response without touching localDataSource. The caller must check
     * isSuccessful and read or close the body.
     */
    suspend fun getContenutiArchive(fullUrl: String): Response<ResponseBody> {
        return webservice.getContenutoArchive(fullUrl,
            ApiHandler.getInstance(application).buildDefaultParams())
    }


    companion object {

        @Volatile private var INSTANCE: ContenutoRepository? = null

        fun getInstance(application: Application): ContenutoRepository {
            // The volatile read skips the lock once INSTANCE is set. The second check inside
            // synchronized stops two threads from both constructing an instance. After the first
            // call, the application argument is ignored.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ContenutoRepository(application).also { INSTANCE = it }
            }
        }
    }

}
