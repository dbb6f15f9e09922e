package it.rcs.de.ui.ricerca

/**
 * Keys for search fields. Each value is used exactly as written, for example categories use
 * "winners".
 */
private const val FIELD_AUTHOR = "AUTHOR"
private const val FIELD_PEOPLE = "PEOPLE1"
private const val FIELD_CATEGORIES = "winners"
