package it.rcs.utility

/**
 * Something that handles Back itself first; true when it has nothing left to go back to.
 */
interface OnBackPressed {
    fun onBackPressed(): Boolean
}
