/*
 * Row-type codes shared by the originals adapter's view-type logic.
 */
package it.rcs.de.ui.originals

const val VIEW_TYPE_LOADING = 0

const val VIEW_TYPE_HEADER = 1

const val VIEW_TYPE_ITEM = 2
