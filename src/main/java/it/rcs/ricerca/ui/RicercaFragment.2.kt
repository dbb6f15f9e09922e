package it.rcs.ricerca.ui

/**
 * The string values do not match the constant names; callers depend on the values.
 */
private const val FIELD_CATEGORIES = "winners"
private const val FIELD_PEOPLE = "PEOPLE1"
private const val FIELD_AUTHOR = "AUTHOR"
