/*
 * Declares newsstand storage: a blocking insert of any number of rows that replaces clashing ones,
 * and a suspending read sorted by name.
 */
package it.rcs.database.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import it.rcs.database.model.Newsstand

@Dao
interface NewsstandDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg newsstand: Newsstand)

    @Query("SELECT * FROM newsstands_table ORDER BY name ASC")
    suspend fun loadNewstandList(): List<Newsstand>
}
