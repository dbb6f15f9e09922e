package it.rcs.de.ui.archive.adapter

import androidx.recyclerview.widget.RecyclerView

import it.rcs.de.ui.adapter.RecyclerGenericAdapter
import it.rcs.de.utils.ItemOperationCallBackInterface

/**
 * Subclasses supply the holders; every holder they create must implement Binder, or binding fails.
 */
abstract class RecyclerArchiveAdapter<T, in P> constructor(
        itemOperationCallback: ItemOperationCallBackInterface<T>): RecyclerGenericAdapter<T,P>() {

    interface Binder<in T, in P> {
        /**
         * Bind a view holder
         *
         * @param data a object
         * @param position an object position
         * @param selectedPosition the selected item position
         * @param editMode the edit mode status
         * @param itemOperationCallback the callback tuple {@link ItemOperationCallBackInterface}
         */
        fun bind(data: T, position: P, selectedPosition: Int, editMode: Boolean,
                 itemOperationCallback: ItemOperationCallBackInterface<T>)
    }

    var itemOperationCallback: ItemOperationCallBackInterface<T> = itemOperationCallback

    /** Edit mode **/
    var editMode: Boolean = false
        set(value) {
            // Every row depends on the edit flag, so the whole list is rebound when it changes.
            field = value
            @Suppress("NotifyDataSetChanged")
            notifyDataSetChanged()
        }

    /**
     * The cast to P is unchecked, so P is in practice Int.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Binder<T,P>).bind(listItems[position], position as P, selectedPosition, editMode, itemOperationCallback)
    }

}
