/*
 * Serves the newsstand list by plugging four hooks into NetworkBoundResource: read the local
 * database, decide whether to fetch, call the web service and store the result. Each getNewsstands
 * call builds a new anonymous resource, and NetworkBoundResource.build drives the hooks.
 * build().asLiveData() returns that LiveData to the caller. The web service is created with
 * useCache false, so responses do not go through the API handler's cache. A single shared instance
 * comes from getInstance.
 */
package it.rcs.restapi.data.repository

import android.app.Application
import androidx.lifecycle.LiveData
import it.rcs.database.datasource.NewsstandLocalDataSource
import it.rcs.database.model.Newsstand
import it.rcs.database.model.Newsstands
import it.rcs.restapi.data.source.NetworkBoundResource
import it.rcs.restapi.data.source.api.ApiHandler
import it.rcs.restapi.data.source.api.ApiInterfaces
import it.rcs.restapi.data.source.api.response.CallResponse
import it.rcs.restapi.utils.Resource
import retrofit2.Response

class NewsstandRepository(internal var application: Application) {

     internal val webservice: ApiInterfaces =
        ApiHandler.getInstance(application).getApiService(useCache = false)
    internal val localDataSource = NewsstandLocalDataSource(application)

    suspend fun getNewsstands(forceRefresh: Boolean = false): LiveData<Resource<Newsstands>> =  object : NetworkBoundResource<Newsstands, CallResponse<Newsstands>>(){
        override suspend fun saveCallResult(item: CallResponse<Newsstands>) {
            // The safe-call chain reads the newsstand list from the wrapped response before it is
            // handed to the local data source.
            localDataSource.insertNewsstandsDB(item.result?.data?.newsstand as List<Newsstand>)
        }

        override suspend fun createCall(): Response<CallResponse<Newsstands>> {
            return webservice.getNewstands(
                false,
                true,
                params = ApiHandler.getInstance(application).buildDefaultParams()
            )
        }

        // A network fetch is required when no stored list exists or the stored list is empty.
        // Otherwise forceRefresh decides. For example, three cached newsstands with forceRefresh
        // false return false, so the list is served from the database alone.
        override fun shouldFetch(data: Newsstands?): Boolean {
            return if(data?.newsstand==null){
                true
            }else{
                if(data.newsstand!!.isEmpty()){
                    true
                }else{
                    forceRefresh
                }
            }
        }

        // The stored rows are wrapped in a new Newsstands object, so shouldFetch sees the same
        // shape as the network result.
        override suspend fun loadFromDb(): Newsstands {
            return Newsstands(localDataSource.getNewstandList())
        }

    }.build().asLiveData()

    companion object {

        @Volatile private var instance: NewsstandRepository? = null

        // Same double-checked singleton as the other repositories. Only the first application
        // argument is used.
        fun getInstance(application: Application): NewsstandRepository =
            instance ?: synchronized(this) {
                instance ?: NewsstandRepository(application).also { instance = it }
            }
    }
}
