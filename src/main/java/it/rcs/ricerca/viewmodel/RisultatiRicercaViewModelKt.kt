/*
 * Defines the error code passed to search callbacks when connectivity fails.
 */
@file:JvmName("RisultatiRicercaViewModelKt")

package it.rcs.ricerca.viewmodel

const val NO_CONNECTION_EXCEPTION = "701"
