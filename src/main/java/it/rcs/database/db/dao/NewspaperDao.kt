/*
 * Newspaper table access: a blocking insert that replaces any row with the same key, and a suspend
 * load of every newspaper sorted by its code.
 */
package it.rcs.database.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import it.rcs.database.model.Newspaper

@Dao
interface NewspaperDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(newspaper: Newspaper)

    @Query("SELECT * FROM newspapers_table ORDER BY newspaper ASC")
    suspend fun loadAllNewspapers(): List<Newspaper>
}
