/*
 * The three states of a load; only LOADING counts as loading.
 */
package it.rcs.utility.extensions

enum class Status {
    SUCCESS,
    ERROR,
    LOADING;

    fun isLoading() = this == LOADING
}
