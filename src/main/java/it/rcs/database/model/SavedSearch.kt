/*
 * Stores the user's saved search requests as one list under a single key in the Paper book
 * "search"; every add or remove reads the whole list, changes it and writes it back.
 */
package it.rcs.database.model

import io.paperdb.Paper
import it.rcs.database.model.search.SearchRequestBody

/**
 * The searches the user saved, kept in the Paper book "search".
 */
object SavedSearch {

    private const val BOOK = "search"
    private const val KEY = "saved"

    val allSavedSearch: MutableList<SearchRequestBody>?
        get() = try {
            Paper.book(BOOK).read<ArrayList<SearchRequestBody>>(KEY)
        } catch (e: Exception) {
            null
        }

    fun saveSearch(item: SearchRequestBody) {
        val list = allSavedSearch ?: ArrayList()
        list.add(item)
        Paper.book(BOOK).write(KEY, ArrayList(list))
    }

    fun removeSearch(position: Int) {
        val list = allSavedSearch ?: return
        // An out-of-range position, like an absent list, leaves storage unchanged.
        if (position in list.indices) {
            list.removeAt(position)
            Paper.book(BOOK).write(KEY, ArrayList(list))
        }
    }
}
