package it.rcs.database.datasource

import android.app.Application
import it.rcs.database.db.AppDatabase
import it.rcs.database.model.SavedItemLocal

/**
 * The issues and pages saved on the device. Blocking calls: the page reader calls them from
 * Java, on its own threads and on the main thread.
 */
class SavedItemLocalDataSource(application: Application) {
    private val appDatabase = AppDatabase.getDBinstance(application)

    fun insertItem(item: SavedItemLocal) = appDatabase.savedItemLocalDao().insert(item)

    fun deleteItem(item: SavedItemLocal) = appDatabase.savedItemLocalDao().delete(item)

    fun deleteAll() = appDatabase.savedItemLocalDao().deleteAll()

    /**
     * page "0" is the whole issue.
     */
    fun itemExist(newspaper: String, edition: String, issue: String, page: String): Boolean =
        appDatabase.savedItemLocalDao().count(newspaper, edition, issue, page.toInt()) > 0
}
