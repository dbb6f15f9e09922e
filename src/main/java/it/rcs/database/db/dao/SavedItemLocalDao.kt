/*
 * Declares blocking access to the local archive table: a replacing insert, single-row delete, a
 * full wipe, and a count of rows that match newspaper, edition, issue and page.
 */
package it.rcs.database.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import it.rcs.database.model.SavedItemLocal

@Dao
interface SavedItemLocalDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: SavedItemLocal)

    @Delete
    fun delete(item: SavedItemLocal)

    @Query("DELETE FROM personal_archive_local_table")
    fun deleteAll()

    /**
     * A result above zero means at least one stored row has all four values.
     */
    @Query("SELECT COUNT(*) FROM personal_archive_local_table WHERE newspaper = :newspaper AND edition = :edition AND issue = :issue AND page = :page")
    fun count(newspaper: String, edition: String, issue: String, page: Int): Int
}
