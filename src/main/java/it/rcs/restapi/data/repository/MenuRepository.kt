package it.rcs.restapi.data.repository

import android.app.Application
import androidx.lifecycle.LiveData
import it.rcs.database.datasource.MenuLocalDataSource
import it.rcs.database.model.Menu
import it.rcs.database.model.Menus
import it.rcs.restapi.data.source.NetworkBoundResource
import it.rcs.restapi.data.source.api.ApiHandler
import it.rcs.restapi.data.source.api.ApiInterfaces
import it.rcs.restapi.data.source.api.response.CallResponse
import it.rcs.restapi.utils.Resource

/**
 * Use this instance to retrieve the whole menu tiles list (passing forceRefresh to "true"), and when you want a get
 * the menu list from cache or just conserve data economy (passing forceRefresh to "false").
 *
 * @see Resource
 * @see Resource.state
 * @see LiveData
 * @see Observer<Resource<Menus>>
 *
 */
class MenuRepository(internal var application: Application) {

    /**
     * Uses getApiService defaults, unlike ContenutoRepository, which passes the URL explicitly.
     */
    internal val webservice: ApiInterfaces = ApiHandler.getInstance(application).getApiService()
    internal val localDataSource = MenuLocalDataSource(application)

    /**
     *  Gets the response from local database,  and if "forceRefresh"  networkbound call
     * @see Resource
     * @see LiveData
     * @param forceRefresh - specify true if you want to force the api call, use false for get data from persistance api (caching)
     * @return LiveData<Resource<Menus>>  - The livedata will hold the resource of the call, and the Success data will hold a new entity Menus
     *
     */
    suspend fun getMenuOptions(forceRefresh: Boolean = true): LiveData<Resource<Menus>> {

        // The network result is CallResponse<Menus>, while the cached and emitted type is plain
        // Menus.
        return object : NetworkBoundResource<Menus, CallResponse<Menus>>() {

            override suspend fun saveCallResult(item: CallResponse<Menus>) {
                // If result, data or menus is null, this cast throws instead of saving an empty
                // list.
                localDataSource.insertMenusDB(item.result?.data?.menus as List<Menu>)
            }

            override suspend fun createCall() =  webservice.getMenu(false, false, ApiHandler.getInstance(
                application
            ).buildDefaultParams())

            /**
             * The decision rests only on forceRefresh; a false value serves whatever getMenuList
             * returns, even an empty list.
             */
            override fun shouldFetch(data: Menus?): Boolean = forceRefresh

            /**
             * Wraps the stored rows in a new Menus on each read.
             */
            override suspend fun loadFromDb(): Menus = Menus(localDataSource.getMenuList())


        }.build().asLiveData()
    }




    /**
     * gets the unique Repository instance
     * @param application - the current application class
     * @see Application
     * @return MenuRepository - the unique instance of the repository
     */
    companion object {

        @Volatile private var INSTANCE: MenuRepository? = null

        /**
         * Double-checked locking: the first Application passed in is the one kept by the single
         * instance.
         */
        fun getInstance(application: Application): MenuRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: MenuRepository(application).also { INSTANCE = it }
            }
        }
    }

}
