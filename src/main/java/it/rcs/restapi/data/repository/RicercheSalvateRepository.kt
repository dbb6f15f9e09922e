package it.rcs.restapi.data.repository

import android.app.Application
import it.rcs.database.model.SavedSearch
import it.rcs.database.model.search.SearchRequestBody

/**
 * The searches the user saved on this device.
 */
class RicercheSalvateRepository(application: Application) {

    /**
     * Returns a new ArrayList holding the saved searches, so callers can change it without
     * touching SavedSearch's collection; when allSavedSearch is null the result is null.
     */
    suspend fun getSearch(): ArrayList<SearchRequestBody>? = SavedSearch.allSavedSearch?.let { ArrayList(it) }

    companion object {
        @Volatile private var instance: RicercheSalvateRepository? = null

        fun getInstance(application: Application): RicercheSalvateRepository =
            instance ?: synchronized(this) {
                instance ?: RicercheSalvateRepository(application).also { instance = it }
            }
    }
}
