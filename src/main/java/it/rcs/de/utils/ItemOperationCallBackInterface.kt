package it.rcs.de.utils

/**
 * The row operations of the personal archive list, each with the row's position. T names the
 * kind of item the list holds.
 */
interface ItemOperationCallBackInterface<T> {
    fun onRemove(index: Int)
    fun onDownload(index: Int)
    fun onStop(index: Int)
}
