/*
 * Saves menus and their items in separate tables and rebuilds the nesting on read. An item is tied
 * to its menu only by the menu's name, copied into menu_name, and both methods must be called from
 * a coroutine.
 */
package it.rcs.database.datasource

import android.content.Context
import it.rcs.database.db.AppDatabase
import it.rcs.database.model.Item
import it.rcs.database.model.Menu

class MenuLocalDataSource(context: Context) {
    private val appDatabase = AppDatabase.getDBinstance(context)

    suspend fun insertMenusDB(menus: List<Menu>) {
        appDatabase.menuDao().insert(*menus.toTypedArray())
        menus.forEach {
            it.items?.forEach { item ->
                item!!.menu_name = it.name
                appDatabase.itemDao().insert(item)
            }
        }
    }

    suspend fun getMenuList(): List<Menu> {
        val menus = appDatabase.menuDao().loadAllMenus()
        val items = appDatabase.itemDao().loadAllItems()
        // Attach to each menu the items stored under its name
        menus.forEach { menu ->
            val listTmp = ArrayList<Item>()
            items.forEach {
                // Matching is by name alone, so menus that share a name each receive every item
                // stored under that name.
                if (it.menu_name.equals(menu.name))
                    listTmp.add(it)
            }
            menu.items = listTmp
        }
        return menus
    }

}
