/*
 * Declares the Room database over eight entity tables at schema version 3 and hands out one DAO
 * per table. getDBinstance builds a single shared instance on first use with double-checked
 * locking. The volatile field lets later callers return the instance without locking, and the
 * synchronized block makes sure that racing first callers build only one.
 */
package it.rcs.database.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import it.rcs.database.db.dao.EditionDao
import it.rcs.database.db.dao.IssueDao
import it.rcs.database.db.dao.ItemDao
import it.rcs.database.db.dao.MenuDao
import it.rcs.database.db.dao.NewspaperDao
import it.rcs.database.db.dao.NewsstandDao
import it.rcs.database.db.dao.PersonalArchiveDao
import it.rcs.database.db.dao.SavedItemLocalDao
import it.rcs.database.model.Edition
import it.rcs.database.model.Issue
import it.rcs.database.model.Item
import it.rcs.database.model.Menu
import it.rcs.database.model.Newspaper
import it.rcs.database.model.Newsstand
import it.rcs.database.model.SavedItem
import it.rcs.database.model.SavedItemLocal

/**
 * Room checks the stored schema against these entities, so changing a table means raising version.
 * With the destructive fallback below, rows kept only on the device, such as personal archive
 * download state, are then lost.
 */
@Database(
    entities = [Newsstand::class, Newspaper::class, Edition::class, Issue::class, Menu::class,
        Item::class, SavedItem::class, SavedItemLocal::class],
    version = 3
)
/**
 * Lets the Date fields of these entities be stored as epoch-millisecond Long columns.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun newsstandDao(): NewsstandDao
    abstract fun newspaperDao(): NewspaperDao
    abstract fun editionDao(): EditionDao
    abstract fun issueDao(): IssueDao
    abstract fun menuDao(): MenuDao
    abstract fun itemDao(): ItemDao
    abstract fun personalArchiveDao(): PersonalArchiveDao
    abstract fun savedItemLocalDao(): SavedItemLocalDao

    companion object {
        private const val DB_NAME = "app_database"

        @Volatile
        private var INSTANCE: AppDatabase? = null

        // The saved-item lookup of the page reader runs on the main thread, hence
        // allowMainThreadQueries. A schema change drops the cached tables.
        fun getDBinstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Only the application context is kept, so the shared instance never holds on to
                // the Activity passed in.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, DB_NAME)
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
