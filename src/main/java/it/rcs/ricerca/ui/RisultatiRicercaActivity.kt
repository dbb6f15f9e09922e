package it.rcs.ricerca.ui

const val RICERCA_RESULTS_REQUEST_CODE = 700
/**
 * These are intent extra keys shared with the results screen; the saved list sends all three.
 */
const val ARG_PARAM2 = "params"
const val ARG_SAVED = "from_saved_list"
const val ARG_PARAM_POSITION = "param_position"
