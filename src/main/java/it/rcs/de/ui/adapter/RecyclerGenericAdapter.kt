package it.rcs.de.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The view type is the layout resource id that onCreateViewHolder inflates, so getLayoutId must
 * return a valid layout.
 */
abstract class RecyclerGenericAdapter<T, P> constructor() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list redraws everything. Changing the list in place does not notify the
     * adapter.
     */
    var listItems: MutableList<T> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var selectedPosition: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var description: String = ""
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    constructor(listItems: MutableList<T>) : this() {
        this.listItems = listItems
    }

    fun getItem(position: Int): T {
        return listItems[position]
    }

    fun removeItem(index: Int) {
        listItems.removeAt(index)
        notifyItemRemoved(index)
        // itemCount is read after removal. The following rows are rebound so the positions they
        // show match again.
        notifyItemRangeChanged(index, itemCount)
    }

    protected abstract fun getLayoutId(position: Int, obj: T): Int

    abstract fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder

    interface Binder<T, P> {
        fun bind(data: T, position: P, selectedPosition: Int, description: String?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return getViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders must implement Binder, or this throws ClassCastException. P is only sound as
        // Int, because the Int position is cast unchecked.
        return (holder as Binder<T, P>).bind(listItems[position], position as P, selectedPosition, description)
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    override fun getItemViewType(position: Int): Int {
        return getLayoutId(position, listItems[position])
    }
}
