/*
 * Lists the search sort orders, each carrying a fixed ordering string.
 */
package it.rcs.database.model.search

enum class SearchSorting(val ordering: String) {
    DATE_ASC("data-ascending"),
    DATE_DESC("data-descending"),
    RELEVANCE("ranked")
}
