/*
 * Base RecyclerView adapter in which subclasses choose a layout for each item and build its
 * holder. The layout id returned by getLayoutId is used as the view type, so onCreateViewHolder
 * inflates that id directly. Holders receive the item, its position, selectedPosition and
 * description through Binder, and changing the list, the selection or the description redraws
 * every row.
 */
package it.rcs.de.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerGenericAdapter<T, P> constructor() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * JvmName renames the generated setter so it does not clash on the JVM with the explicit
     * setListItems below; description does the same.
     */
    @set:JvmName("assignListItems") var listItems: MutableList<T> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var selectedPosition: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    @set:JvmName("assignDescription") var description: String = ""
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setListItems(value: MutableList<T>) { listItems = value }

    fun setDescription(value: String) { description = value }

    constructor(listItems: MutableList<T>) : this() {
        this.listItems = listItems
    }

    fun getItem(position: Int): T {
        return listItems[position]
    }

    /**
     * Rows after index shift up, so they are rebound to receive their new position.
     */
    fun removeItem(index: Int) {
        listItems.removeAt(index)
        notifyItemRemoved(index)
        notifyItemRangeChanged(index, itemCount)
    }

    protected abstract fun getLayoutId(position: Int, obj: T): Int

    abstract fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder

    interface Binder {
        fun bind(data: Any?, position: Any?, selectedPosition: Int, description: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return getViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders must implement Binder, or this throws ClassCastException.
        return (holder as Binder).bind(listItems[position], position, selectedPosition, description)
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    override fun getItemViewType(position: Int): Int {
        return getLayoutId(position, listItems[position])
    }
}
