/*
 * Holds the view type codes that the adapter returns from getItemViewType and switches on.
 */
package it.rcs.de.ui.contenuto

const val VIEW_TYPE_HEADER = 1
const val VIEW_TYPE_ITEM = 2
const val VIEW_TYPE_LOADING = 0
