/*
 * Binds search-result documents into RecyclerView rows showing the reformatted publication date,
 * the title and a description with whitespace collapsed, an optional author, and either a category
 * badge or a page number chosen from the document id. Most fields read the first element of
 * list-valued document properties. Assigning documentsArrayList redraws every row, and removeItem
 * drops one row. The remove icon passes the document id and the bound position to OnDeleteListener
 * without changing the list itself.
 */
package it.rcs.de.ui.ricerca.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.rcs.database.model.search.Document
import it.rcs.de.R
import it.rcs.utility.Utility
import it.rcs.utility.extensions.gone
import it.rcs.utility.extensions.invisible
import it.rcs.utility.extensions.visible

/**
 * [RisultatiRicercaAdapter] shows the list of search results.
 */


class RisultatiRicercaAdapter(
    private val mContext: Context,
    itemArrayList: List<Document>,
    val onDeleteListener: OnDeleteListener
) : RecyclerView.Adapter<RisultatiRicercaAdapter.RisultatiViewHolder>() {

    /**
     * Assigning a new list keeps its reference and redraws every row.
     */
    var documentsArrayList: List<Document> = itemArrayList
        set(value) {
            field = value; notifyDataSetChanged()
        }

    var reloadItems = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RisultatiViewHolder {
        val inflate =
            LayoutInflater.from(mContext).inflate(R.layout.item_risultati_ricerca, parent, false)
        return RisultatiViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RisultatiViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int = documentsArrayList.size

    /**
     * This function is used to remove a row from RecyclerView.
     */
    fun removeItem(index: Int) {
        (documentsArrayList as MutableList).removeAt(index)
        notifyItemRemoved(index)
        // Rebinding from the removed index onward updates the positions that later rows captured
        // in their remove listeners.
        notifyItemRangeChanged(index, itemCount)
    }

    inner class RisultatiViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {

            // The first PUBLICDATEN value is read as yyyyMMddHHmmss and shown as weekday, day,
            // month name and year.
            documentsArrayList[position].let { document ->
                itemView.findViewById<TextView>(R.id.rr_data_label).text =
                        Utility.reformatDate(
                            document.pUBLICDATEN?.first().toString(),
                            "yyyyMMddHHmmss",
                            "EEEE d MMMM yyyy"
                        )

                // Newline runs become one space, then every whitespace run collapses to one space,
                // so "A\n\n B" becomes "A  B" and then "A B".
                itemView.findViewById<TextView>(R.id.rr_title).text =
                    document.tITLEB?.first().run { this?.replace("\\n+".toRegex(), " ") }
                        .run { this?.replace("\\s+".toRegex(), " ") }

                val headingbVal = document.hEADINGB

                val summarybVal = document.sUMMARYB

                // The heading is preferred over the summary; if neither has a value, the
                // description view is made invisible instead of left with stale text.
                if (headingbVal.isNullOrEmpty().not()) {
                    itemView.findViewById<TextView>(R.id.rr_desc).text =
                        headingbVal?.first().run { this?.replace("\\n+".toRegex(), " ") }
                            .run { this?.replace("\\s+".toRegex(), " ") }
                    itemView.findViewById<TextView>(R.id.rr_desc).visible()
                } else if (summarybVal.isNullOrEmpty().not()) {
                    itemView.findViewById<TextView>(R.id.rr_desc).text =
                        summarybVal?.first().run { this?.replace("\\n+".toRegex(), " ") }
                            .run { this?.replace("\\s+".toRegex(), " ") }
                    itemView.findViewById<TextView>(R.id.rr_desc).visible()
                } else {
                    itemView.findViewById<TextView>(R.id.rr_desc).invisible()
                }

                // Separator placed before the page number when an author is shown
                val sentenceAutore = document.aUTHOR?.let {
                    // When AUTHOR is non-null, even if it is empty, its values are joined into the
                    // author label and the block yields " - " as the separator. Otherwise the run
                    // branch hides the label and yields an empty string.
                    itemView.findViewById<TextView>(R.id.rr_author).text =
                        String.format(
                            mContext.getString(R.string.risultati_ricerca_item_autore),
                            document.aUTHOR?.joinToString()
                        )
                    itemView.findViewById<TextView>(R.id.rr_author).visible()
                    " - "
                } ?: run {
                    itemView.findViewById<TextView>(R.id.rr_author).gone()
                    ""
                }

                // The page number is hidden up front, so a recycled view never shows a previous
                // row's page unless this document sets one.
                itemView.findViewById<TextView>(R.id.rr_page_number).invisible()

                document.docid?.let {
                    // The order of the checks matters: an id containing both substrings is
                    // labelled as temadelgiorno.
                    if (document.docid?.contains("temadelgiorno")!!) {
                        val drawable =
                            mContext.resources.getDrawable(R.drawable.ic_search_temi, null)
                        itemView.findViewById<TextView>(R.id.rr_category)
                            .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                        itemView.findViewById<TextView>(R.id.rr_category).text =
                            mContext.getString(R.string.risultati_ricerca_category_temi)
                        itemView.findViewById<TextView>(R.id.rr_category).visible()
                    } else if (document.docid?.contains("originals")!!) {
                        val drawable =
                            mContext.resources.getDrawable(R.drawable.ic_search_originals, null)
                        itemView.findViewById<TextView>(R.id.rr_category)
                            .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                        itemView.findViewById<TextView>(R.id.rr_category).text =
                            mContext.getString(R.string.risultati_ricerca_category_originals)
                        itemView.findViewById<TextView>(R.id.rr_category).visible()
                    } else {

                        // A page is shown only when the first PAGE value is non-empty and not "0".
                        // With an author present and page "12", the text is " - " followed by the
                        // page format filled with "12".
                        document.pAGE?.first()?.let { page ->
                            if (page.isNotEmpty() && page != "0") {
                                itemView.findViewById<TextView>(R.id.rr_page_number).text =
                                    sentenceAutore + String.format(
                                        mContext.getString(R.string.risultati_ricerca_item_numero_pagina),
                                        document.pAGE?.first()
                                    )
                                itemView.findViewById<TextView>(R.id.rr_page_number).visible()
                            }
                        }

                        itemView.findViewById<TextView>(R.id.rr_category).invisible()
                    }
                }

                // The listener hands over the document id together with the position captured when
                // this row was bound.
                itemView.findViewById<ImageView>(R.id.image_remove).setOnClickListener {
                    onDeleteListener.deleteItem(document.docid!!, position)
                }
            }
        }
    }


    /**
     * Implemented by the owner of the list, which receives both the document id and the row
     * position.
     */
    interface OnDeleteListener {
        fun deleteItem(value: String, position: Int)
    }
}
