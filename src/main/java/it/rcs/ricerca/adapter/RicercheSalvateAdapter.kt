/*
 * Lists saved searches in a RecyclerView, one row per SearchRequestBody showing its date, result
 * count and a formatted query line. Tapping a row's delete icon logs an analytics event and passes
 * the row position to OnDeleteListener. Changing the list is done separately through removeItem or
 * by assigning searchedArrayList.
 */
package it.rcs.ricerca.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.ricerca.R
import it.rcs.ricerca.model.search.SearchRequestBody

class RicercheSalvateAdapter(
    private val mContext: Context,
    itemArrayList: List<SearchRequestBody>,
    val onDeleteListener: OnDeleteListener
) : RecyclerView.Adapter<RicercheSalvateAdapter.RicercheViewHolder>() {

    /**
     * Assigning a new list redraws every row.
     */
    var searchedArrayList = itemArrayList
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    inner class RicercheViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            val item = searchedArrayList[position]
            itemView.findViewById<TextView>(R.id.rs_data_label).text = item.data
            itemView.findViewById<TextView>(R.id.rs_result_label).text = item.numeroRisultati
            val query = itemView.findViewById<TextView>(R.id.rs_query_label)

            // Show keywords and saved params together, or whichever of the two is present
            if(item.keywords.isNullOrEmpty() == false &&
                    !item.paramsForSaved.isNullOrEmpty()) {
                // With keywords "roma" and params ["a","b"], the placeholder receives "roma,a,b".
                query.text = String.format(itemView.context.getString(R.string.ricerche_salvate_query),
                        "${item.keywords},${item.paramsForSaved?.joinToString(",")}")
            } else if (!item.paramsForSaved.isNullOrEmpty()) {
                query.text = String.format(itemView.context.getString(R.string.ricerche_salvate_query),
                        "${item.paramsForSaved?.joinToString(",")}")
            } else {
                // Reached when paramsForSaved is null or empty, so only the keywords fill the
                // placeholder.
                query.text = String.format(itemView.context.getString(R.string.ricerche_salvate_query),
                        item.keywords)
            }

            itemView.findViewById<ImageView>(R.id.remove_imageView).setOnClickListener {
                // The position is the one captured when the row was bound, so it goes stale unless
                // the row is rebound after earlier rows are removed.
                CallAnalytics.getInstance(mContext.applicationContext).callRicercheSalvateEliminaAnalytics(position.toString())
                onDeleteListener.deleteItem(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RicercheViewHolder =
        RicercheViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_ricerche_salvate, parent, false))

    override fun onBindViewHolder(holder: RicercheViewHolder, position: Int) { holder.bind(position) }

    override fun getItemCount(): Int = searchedArrayList.size

    fun removeItem(index: Int) {
        (searchedArrayList as MutableList<SearchRequestBody>).removeAt(index)
        notifyItemRemoved(index)
        // Rebinding from the removed index to the end refreshes the positions captured by later
        // rows' delete listeners.
        notifyItemRangeChanged(index, itemCount)
    }

    interface OnDeleteListener {
        fun deleteItem(position: Int)
    }
}
