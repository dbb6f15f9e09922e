/*
 * Shows search-result documents as RecyclerView rows and passes delete taps to the caller, which
 * decides whether to call removeItem. Each bind reads only the first value of the document's list
 * fields and fills the date, title, description, authors and page. It also wires the remove icon
 * to OnDeleteListener with the row's document id and position. Replacing documentsArrayList
 * redraws every row, while removeItem animates the removal of a single row.
 */
package it.rcs.ricerca.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.rcs.ricerca.R
import it.rcs.ricerca.model.search.Document
import it.rcs.utility.Utility
import it.rcs.utility.extensions.gone
import it.rcs.utility.extensions.invisible
import it.rcs.utility.extensions.visible

class RisultatiRicercaAdapter(private val mContext: Context, itemArrayList: List<Document>,val onDeleteListener: OnDeleteListener) : RecyclerView.Adapter<RisultatiRicercaAdapter.RisultatiViewHolder>() {

    var documentsArrayList: List<Document> = itemArrayList
        set(value) {
            field = value
            // Assigning a new list refreshes all rows at once, with no per-item animation.
            notifyDataSetChanged()
        }

    var reloadItems : Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RisultatiViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_risultati_ricerca, parent, false)
        return RisultatiViewHolder(view)
    }

    override fun onBindViewHolder(holder: RisultatiViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return documentsArrayList.size
    }

    interface OnDeleteListener{
        fun deleteItem(value: String, position: Int)
    }
    inner class RisultatiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {
            // position is the adapter position at bind time and is captured by the click listener
            // below, so rows after a removal must be rebound to keep it current.
            val document = documentsArrayList[position]

            // Reformats the first publish stamp from the compact yyyyMMddHHmmss form into a long
            // form with the weekday and month name.
            Utility.reformatDate(document.PUBLICDATEN?.first().toString(), "yyyyMMddHHmmss", "EEEE d MMMM yyyy").also {
                itemView.findViewById<TextView>(R.id.rr_data_label)!!.text = it
            }
            // Newline runs and then any remaining whitespace runs collapse to one space, so
            // "A\n\nB   C" shows as "A B C".
            itemView.findViewById<TextView>(R.id.rr_title).text = document.TITLEB?.first()?.replace("\\n+".toRegex(), " ")?.replace("\\s+".toRegex(), " ")

            // The description prefers HEADINGB, falls back to SUMMARYB, and is otherwise made
            // invisible rather than gone, so it still takes its space in the row.
            if(!document.HEADINGB.isNullOrEmpty()){
                itemView.findViewById<TextView>(R.id.rr_desc)!!.text = document.HEADINGB?.first()?.replace("\\n+".toRegex(), " ")?.replace("\\s+".toRegex(), " ")
                itemView.findViewById<TextView>(R.id.rr_desc)!!.visible()
            }else if(!document.SUMMARYB.isNullOrEmpty()){
                itemView.findViewById<TextView>(R.id.rr_desc)!!.text = document.SUMMARYB?.first()?.replace("\\n+".toRegex(), " ")?.replace("\\s+".toRegex(), " ")
                itemView.findViewById<TextView>(R.id.rr_desc)!!.visible()
            } else {
                itemView.findViewById<TextView>(R.id.rr_desc)!!.invisible()
            }

            val authorDivider: String
            if(document.AUTHOR!=null){
                // joinToString separates with ", ", so two authors become "X, Y" before they are
                // placed in the format string.
                val autori = document.AUTHOR?.joinToString()
                itemView.findViewById<TextView>(R.id.rr_author)!!.text = mContext.getString(R.string.risultati_ricerca_item_autore).format(autori)
                itemView.findViewById<TextView>(R.id.rr_author)!!.visible()
                // The page label gets the " - " separator only when an author is shown, so a row
                // without authors starts directly with the page text.
                authorDivider = " - "
            }else{
                itemView.findViewById<TextView>(R.id.rr_author)!!.gone()
                authorDivider = ""
            }
            itemView.findViewById<TextView>(R.id.rr_page_number)!!.text = authorDivider + mContext.getString(R.string.risultati_ricerca_item_numero_pagina).format(document.PAGE?.first())

            val imgRemove = itemView.findViewById<ImageView>(R.id.image_remove)
            imgRemove.setOnClickListener {
                // docid must be non-null here, or the tap throws.
                onDeleteListener.deleteItem(document.docid!!, position)
            }
        }
    }
    /**
     * Requires documentsArrayList to be a MutableList at runtime, or the cast throws. Rebinding
     * from index onward refreshes the positions captured by the delete listeners of later rows.
     * For example, removing row 2 of 5 rebinds the rows now at 2 and 3.
     */
    fun removeItem(index: Int) {
        (documentsArrayList as MutableList<Document>).removeAt(index)
        notifyItemRemoved(index)
        notifyItemRangeChanged(index, itemCount)
    }
}
