package it.rcs.de.ui.viewmodel

/**
 * Same code that RisultatiRicercaViewModel reports privately when connectivity fails.
 */
const val NO_CONNECTION_EXCEPTION = "701"
