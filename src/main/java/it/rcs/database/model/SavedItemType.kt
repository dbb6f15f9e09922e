package it.rcs.database.model

/**
 * The type of a personal-archive item: the whole issue or one page.
 */
enum class SavedItemType(val type: String) {
    EDITION("edition"),
    PAGE("page")
}
