package it.rcs.utility.recyclerview

/**
 * Told by RecyclerViewLoadMoreScroll when the list nears its end.
 */
interface OnLoadMoreListener {
    fun onLoadMore()
}
