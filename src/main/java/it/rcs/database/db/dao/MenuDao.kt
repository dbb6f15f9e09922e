/*
 * Menu table access: a suspend insert of any number of menus, replacing on key conflict, and a
 * suspend load sorted by id.
 */
package it.rcs.database.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import it.rcs.database.model.Menu

@Dao
interface MenuDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg menu: Menu)

    @Query("SELECT * FROM menus_table ORDER BY id ASC")
    suspend fun loadAllMenus(): List<Menu>
}
