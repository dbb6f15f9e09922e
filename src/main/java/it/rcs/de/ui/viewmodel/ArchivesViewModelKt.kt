/*
 * Step tag passed to onSuccess when the archive index is ready.
 */
package it.rcs.de.ui.viewmodel

const val CALL_INDEX_STEP = "call_index_step"
