package it.rcs.de.ui.archive.adapter

import androidx.recyclerview.widget.RecyclerView

import it.rcs.database.model.SavedItem
import it.rcs.de.ui.adapter.RecyclerGenericAdapter
import it.rcs.de.utils.ItemOperationCallBackInterface

/**
 * Subclasses supply the holders; every holder they create must implement Binder, or binding fails.
 */
abstract class RecyclerArchiveAdapter<T, P> constructor(
        itemOperationCallback: ItemOperationCallBackInterface<T>): RecyclerGenericAdapter<T,P>() {

    interface Binder {
        /**
         * Bind a view holder
         *
         * @param data a object
         * @param position an object position
         * @param selectedPosition the selected item position
         * @param editMode the edit mode status
         * @param itemOperationCallback the callback tuple {@link ItemOperationCallBackInterface}
         */
        fun bind(data: Any?, position: Any?, selectedPosition: Int, editMode: Boolean,
                 itemOperationCallback: ItemOperationCallBackInterface<SavedItem>?)
    }

    var itemOperationCallback: ItemOperationCallBackInterface<T> = itemOperationCallback

    /** Edit mode **/
    @get:JvmName("editModeValue") @set:JvmName("assignEditMode") var editMode: Boolean = false
        set(value) {
            // Every row depends on the edit flag, so the whole list is rebound when it changes.
            field = value
            @Suppress("NotifyDataSetChanged")
            notifyDataSetChanged()
        }

    fun getEditMode(): Boolean = editMode

    fun setEditMode(value: Boolean) { editMode = value }

    /**
     * The callback only tags its type, so it is handed on as the archive's own.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Binder).bind(listItems[position], position, selectedPosition, editMode, itemOperationCallback as ItemOperationCallBackInterface<SavedItem>)
    }

}
