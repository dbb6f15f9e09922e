/*
 * Edition table access: a blocking insert that replaces any row with the same key, and a suspend
 * load sorted by newspaper, then by the order column.
 */
package it.rcs.database.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import it.rcs.database.model.Edition

@Dao
interface EditionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(edition: Edition)

    /**
     * order is quoted because ORDER is an SQL keyword.
     */
    @Query("SELECT * FROM editions_table ORDER BY fk_newspaper, `order` ASC")
    suspend fun loadAllEditions(): List<Edition>
}
