package it.rcs.de.ui.ricerca


const val RICERCA_RESULTS_OPEN_CONTENT = "RICERCA_RESULTS_OPEN_CONTENT"
const val RICERCA_RESULTS_OPEN_CONTENT_URL = "RICERCA_RESULTS_OPEN_CONTENT_URL"
const val RICERCA_RESULTS_REQUEST_CODE = 700

/**
 * These extra keys are set in onButtonPressed. ARG_PARAM_POSITION is -1 unless a saved row was
 * tapped.
 */
const val ARG_PARAM2 = "params"
const val ARG_SAVED = "from_saved_list"
const val ARG_PARAM_POSITION = "param_position"
