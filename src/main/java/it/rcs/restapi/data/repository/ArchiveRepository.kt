/*
 * Builds archive data as LiveData by subclassing NetworkBoundResource, whose overrides supply the
 * fetch decision, the network call, the local read and the save step. The local list of newspapers
 * from ArchivesLocalDataSource is the stored copy, and responses are written back into it. The
 * index call skips that path and returns the raw response. One shared instance comes from
 * getInstance.
 */
package it.rcs.restapi.data.repository

import android.app.Application
import androidx.lifecycle.LiveData
import it.rcs.database.datasource.ArchivesLocalDataSource
import it.rcs.database.model.Archive
import it.rcs.database.model.Archives
import it.rcs.database.model.Newspaper
import it.rcs.restapi.data.source.NetworkBoundResource
import it.rcs.restapi.data.source.api.ApiHandler
import it.rcs.restapi.data.source.api.ApiInterfaces
import it.rcs.restapi.data.source.api.response.CallResponse
import it.rcs.restapi.utils.Resource
import okhttp3.ResponseBody
import retrofit2.Response

class ArchiveRepository(var application: Application) {

    /**
     * This service is built with useCache = false, while AutocompleteRepository and
     * BoxPromoRepository call getApiService() without arguments.
     */
    private val webservice: ApiInterfaces = ApiHandler.getInstance(application).getApiService(
        useCache = false)

    private val localDataSource = ArchivesLocalDataSource(application)

    suspend fun getArchives(
        forceRefresh: Boolean = false,
        year: String? = null,
        limit: Int? = null,
        needDelete: Boolean = false
    ): LiveData<Resource<Archive>> {
        return object : NetworkBoundResource<Archive, CallResponse<Archives>>() {
            override fun shouldFetch(data: Archive?): Boolean {
                // A fetch happens when the stored data, its list or the list's contents are
                // missing, or when a year is given, or when forced. For example, an Archive with
                // an empty newspapers list makes isEmpty() true, so the check is true and the call
                // proceeds.
                if (data?.newspapers?.isEmpty() != false
                    || needRefresh(data, year)
                    || forceRefresh
                ) return true

                return false
            }

            override suspend fun createCall(): Response<CallResponse<Archives>> {
                return webservice.getArchives(
                    false, false,
                    ApiHandler.getInstance(application).buildDefaultParams(),
                    year, limit
                )
            }

            override suspend fun loadFromDb(): Archive {
                val localArchives = localDataSource.getArchiveList()
                // The stored newspapers are wrapped in an Archive with the fixed name "Archive".
                return Archive("Archive", localArchives)
            }

            override suspend fun saveCallResult(item: CallResponse<Archives>) {
                // Only the newspapers of the first archive in the response are stored. If that
                // chain is null or the cast fails, nothing is saved.
                val newspapers = item.result?.data?.archives?.firstOrNull()?.newspapers as? List<Newspaper> ?: return
                if (needDelete) {
                   // When needDelete is set, differenceObj is given the incoming list before the
                   // insert.
                   localDataSource.differenceObj(newspapers)
                }
                localDataSource.insertArchivesDB(newspapers)
            }

        }.build().asLiveData()
    }

    // A request for a specific year always needs fresh data
    private fun needRefresh(data: Archive?, year: String?): Boolean {
        // The data argument is not used. Year "2020" forces a fetch, but null or " " does not.
        return !year.isNullOrBlank()
    }

    /**
     * The response is returned directly and is not stored locally.
     */
    suspend fun makeIndexCall(): Response<ResponseBody> {
        return webservice.getArchiveIndex(
            params = ApiHandler.getInstance(
                application
            ).buildDefaultParams()
        )
    }


    companion object {

        // For Singleton instantiation
        @Volatile
        private var INSTANCE: ArchiveRepository? = null

        fun getInstance(application: Application): ArchiveRepository {
            // Double-checked locking on the @Volatile field creates one instance. The Application
            // from the first call is kept, and later arguments are ignored.
            return INSTANCE ?: synchronized(this) {
                INSTANCE
                    ?: ArchiveRepository(
                        application
                    )
                        .also { INSTANCE = it }
            }
        }
    }

}
