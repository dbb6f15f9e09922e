/*
 * Displays search result documents in a RecyclerView, where a Document with type 1 stands for a
 * loading footer row. getItemViewType maps each item's type to a layout, onCreateViewHolder
 * inflates the matching row, and only regular rows get data in bind. addFooter and removeFooter
 * keep at most one footer at the end, checked through isLoading. addItems appends a page and
 * announces just the inserted range.
 */
package it.rcs.de.ui.ricerca.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import it.rcs.database.model.search.Document
import it.rcs.de.R
import it.rcs.utility.Utility

class ItemArrayAdapter(private var itemList: ArrayList<Document> = ArrayList()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Type 0 marks a regular result row; it can be read from outside but set only inside the
     * class.
     */
    var REGULAR_ITEM = 0
        private set
    val FOOTER_ITEM = 1

    override fun getItemCount(): Int {
        return itemList.size

    }

    /**
     * Any document type other than 0 or 1 throws, so every item must carry one of those values.
     */
    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]
        if (item.type == REGULAR_ITEM) {
            return REGULAR_ITEM
        } else if (item.type == FOOTER_ITEM) {
            return FOOTER_ITEM
        } else {
            throw Exception("Error, unknown view type")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            REGULAR_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_risultati_ricerca, parent, false)
                return RegularViewHolder(view)
            }
            FOOTER_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
                return FooterViewHolder(view)
            }
            else -> throw RuntimeException("The type has to be ONE or TWO")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Footer rows get no data; they are shown just as inflated.
        if (holder.itemViewType == REGULAR_ITEM) {
            (holder as RegularViewHolder).bind(position)
        }
    }

    inner class RegularViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {
            val item = itemList[position]!!

            // Turns the yyyyMMddHHmmss timestamp into a written date with weekday, day, month name
            // and year. Each field uses the first value of its list.
            itemView.findViewById<TextView>(R.id.rr_data_label).text = it.rcs.utility.Utility.reformatDate(
                item.pUBLICDATEN?.first().toString(),
                "yyyyMMddHHmmss",
                "EEEE d MMMM yyyy"
            )
            itemView.findViewById<TextView>(R.id.rr_title).text = item.tITLEB?.first()
            itemView.findViewById<TextView>(R.id.rr_desc).text = item.sUMMARYB?.first()
            itemView.findViewById<TextView>(R.id.rr_author).text = String.format(itemView.context.getString(R.string.risultati_ricerca_item_autore), item.aUTHOR?.first())
            itemView.findViewById<TextView>(R.id.rr_page_number).text = String.format(itemView.context.getString(R.string.risultati_ricerca_item_numero_pagina), item.pAGE?.first())
        }
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var progressBar: ConstraintLayout? = itemView.findViewById<ConstraintLayout>(R.id.progress_layout)
    }

    fun addFooter() {
        Log.d("endlessscroll", "addFooter")
        // Adds the footer only if the last item is not already one, so repeated calls leave a
        // single footer.
        if (!isLoading()) {
            itemList.add(Document(type = 1))
            notifyItemInserted(itemList.size - 1)
        }
    }

    fun removeFooter() {
        Log.d("endlessscroll", "removeFooter")

        if (isLoading()) {
            itemList.removeAt(itemList.size - 1)
            // After removal, the old last index equals the new size: with 11 items, index 10 is
            // removed and reported.
            notifyItemRemoved(itemList.size)
        }
    }


    /**
     * Requires a non-empty list, since last() throws on an empty one.
     */
    fun isLoading(): Boolean {
        return itemList.last().type == 1
    }


    //Call this method when it is necessary to add more items to the adapter.
    fun addItems( items: ArrayList<Document>) {
        // With 20 items and 10 added, rows 20 to 29 are announced.
        val initIndex = itemList.size
        itemList.addAll(items)
        notifyItemRangeInserted(initIndex, items.size)
    }
}
