/*
 * Loads the personal archive through NetworkBoundResource: the local items are read, shouldFetch
 * decides whether to call the server, the answer is stored with insertItems, and the local items
 * are served again. The webservice is built once with useCache = false, and each call asks
 * ApiHandler for fresh default params. deleteItem only calls the server and does not change the
 * local items.
 */
package it.rcs.restapi.data.repository

import android.app.Application
import androidx.lifecycle.LiveData
import it.rcs.database.datasource.PersonalArchiveLocalDataSource
import it.rcs.database.model.PersonalArchive
import it.rcs.database.model.SavedItem
import it.rcs.restapi.data.source.NetworkBoundResource
import it.rcs.restapi.data.source.api.ApiHandler
import it.rcs.restapi.data.source.api.response.CallResponse
import it.rcs.restapi.utils.Resource
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The user's personal archive: the server's list, stored locally with each item's download
 * state.
 */
class PersonalArchiveRepository(private var application: Application) {

    private val webservice = ApiHandler.getInstance(application).getApiService(useCache = false)
    val localDataSource = PersonalArchiveLocalDataSource(application)

    suspend fun getPersonalArchive(forceRefresh: Boolean = true): LiveData<Resource<PersonalArchive>> =
        object : NetworkBoundResource<PersonalArchive, CallResponse<PersonalArchive>>() {

            // By default it always fetches; with forceRefresh false it fetches only when no items
            // are stored, for example when the table is empty.
            override fun shouldFetch(data: PersonalArchive?): Boolean =
                forceRefresh || data?.savedItems.isNullOrEmpty()

            override suspend fun createCall(): Response<CallResponse<PersonalArchive>> =
                webservice.getPersonalArchive(ApiHandler.getInstance(application).buildDefaultParams())

            override suspend fun loadFromDb(): PersonalArchive = PersonalArchive(localDataSource.getItems())

            override suspend fun saveCallResult(item: CallResponse<PersonalArchive>) {
                // A reply without result, data or items inserts an empty list.
                localDataSource.insertItems(item.result?.data?.savedItems ?: emptyList())
            }
        }.build().asLiveData()

    /**
     * The raw response is returned for the caller to check; a null page is left out of the form by
     * Retrofit.
     */
    suspend fun deleteItem(item: SavedItem): Response<ResponseBody> =
        webservice.deletePersonalArchiveItem(
            ApiHandler.getInstance(application).buildDefaultParams(),
            item.newspaper, item.edition, item.issue, item.page)

    companion object {
        @Volatile private var instance: PersonalArchiveRepository? = null

        fun getInstance(application: Application): PersonalArchiveRepository =
            instance ?: synchronized(this) {
                instance ?: PersonalArchiveRepository(application).also { instance = it }
            }
    }
}
