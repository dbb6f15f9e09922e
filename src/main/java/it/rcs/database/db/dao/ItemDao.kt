/*
 * Menu item table access: a suspend insert that replaces on key conflict, and a suspend load
 * sorted by menu name, then by priority.
 */
package it.rcs.database.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import it.rcs.database.model.Item

@Dao
interface ItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: Item)

    @Query("SELECT * FROM menu_items_table ORDER BY fk_menu_name, priority ASC")
    suspend fun loadAllItems(): List<Item>
}
