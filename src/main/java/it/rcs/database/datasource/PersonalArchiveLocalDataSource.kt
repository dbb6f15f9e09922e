package it.rcs.database.datasource

import android.app.Application
import androidx.room.withTransaction
import it.rcs.database.db.AppDatabase
import it.rcs.database.model.SavedItem

/**
 * The personal archive as last received from the server, with the local download state of each
 * item.
 */
class PersonalArchiveLocalDataSource(application: Application) {
    private val appDatabase = AppDatabase.getDBinstance(application)

    /**
     * Replaces the stored list; an item already stored keeps its download state.
     */
    suspend fun insertItems(items: List<SavedItem>) = appDatabase.withTransaction {
        val stored = appDatabase.personalArchiveDao().loadAll().associateBy { it.primaryCode }
        items.forEach { item ->
            stored[item.primaryCode]?.let {
                item.downloaded = it.downloaded
                item.progress = it.progress
            }
        }
        appDatabase.personalArchiveDao().deleteAll()
        appDatabase.personalArchiveDao().insert(*items.toTypedArray())
    }

    suspend fun getItems(): List<SavedItem> = appDatabase.personalArchiveDao().loadAll()

    suspend fun updateItem(item: SavedItem) = appDatabase.personalArchiveDao().update(item)

    suspend fun deleteItem(item: SavedItem) = appDatabase.personalArchiveDao().delete(item)
}
