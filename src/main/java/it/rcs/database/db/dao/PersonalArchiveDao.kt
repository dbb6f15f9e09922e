/*
 * Declares suspending access to the personal archive table: replacing inserts, single-item update
 * and delete, a full read sorted by date descending, and a wipe.
 */
package it.rcs.database.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import it.rcs.database.model.SavedItem

@Dao
interface PersonalArchiveDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg item: SavedItem)

    @Update
    suspend fun update(item: SavedItem)

    @Delete
    suspend fun delete(item: SavedItem)

    @Query("SELECT * FROM personal_archive_table ORDER BY date DESC")
    suspend fun loadAll(): List<SavedItem>

    @Query("DELETE FROM personal_archive_table")
    suspend fun deleteAll()
}
