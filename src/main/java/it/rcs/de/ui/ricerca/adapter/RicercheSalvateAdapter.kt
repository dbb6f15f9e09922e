/*
 * Binds a list of saved search requests into RecyclerView rows, each showing a date, a result
 * count, the query text and a remove icon. Assigning searchedArrayList redraws every row, and
 * removeItem drops a single row in place. Tapping a row's remove icon logs an analytics event with
 * the row position and passes that position to OnDeleteListener. The tap itself does not change
 * the list; rows leave it only through removeItem.
 */
package it.rcs.de.ui.ricerca.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.database.model.search.SearchRequestBody
import it.rcs.de.R

/**
 * [RicercheSalvateAdapter] shows the list of saved searches.
 */


class RicercheSalvateAdapter(
    private val mContext: Context,
    itemArrayList: List<SearchRequestBody>,
    val onDeleteListener: OnDeleteListener
) : RecyclerView.Adapter<RicercheSalvateAdapter.RicercheViewHolder>() {

    /**
     * The adapter keeps the assigned list reference and refreshes every row, so positions held by
     * earlier click listeners are replaced on rebind.
     */
    var searchedArrayList: List<SearchRequestBody> = itemArrayList
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RicercheViewHolder {
        val inflate =
            LayoutInflater.from(mContext).inflate(R.layout.item_ricerche_salvate, parent, false)
        return RicercheViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RicercheViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int = searchedArrayList.size

    /**
     * This function is used to remove a row from RecyclerView.
     */
    fun removeItem(index: Int) {
        (searchedArrayList as MutableList).removeAt(index)
        notifyItemRemoved(index)
        // Rows after the removed one shift down by one index, and rebinding them refreshes the
        // positions captured by their click listeners. For example, removing row 1 of 4 rebinds
        // the rows now at 1 and 2, so their taps report 1 and 2 instead of 2 and 3.
        notifyItemRangeChanged(index, itemCount)
    }

    inner class RicercheViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {
            // The position indexes straight into the current list, so the list must not shrink
            // without a matching notify call.
            val ricerca = searchedArrayList[position]

            itemView.findViewById<TextView>(R.id.rs_data_label).text = ricerca.data
            itemView.findViewById<TextView>(R.id.rs_result_label).text = ricerca.numeroRisultati
            // Keywords and saved params are joined when both are present, otherwise whichever one exists is shown
            itemView.findViewById<TextView>(R.id.rs_query_label).text =
                    when {
                        // With keywords "casa" and params ["a","b"], the query string is formatted
                        // with "casa,a,b". When both are null or empty, the else branch formats
                        // the keywords value as it stands.
                        ricerca.keywords.isNullOrEmpty() || ricerca.paramsForSaved.isNullOrEmpty() ->
                            when {
                                !ricerca.paramsForSaved.isNullOrEmpty() ->
                                    String.format(
                                        itemView.context.getString(R.string.ricerche_salvate_query),
                                        ricerca.paramsForSaved?.joinToString(",")
                                    )
                                else ->
                                    String.format(
                                        itemView.context.getString(R.string.ricerche_salvate_query),
                                        ricerca.keywords
                                    )
                            }
                        else ->
                            String.format(
                                itemView.context.getString(R.string.ricerche_salvate_query),
                                "${ricerca.keywords},${ricerca.paramsForSaved?.joinToString(",")}"
                            )
                    }

            // The listener captures the position at bind time, which is why removeItem rebinds the
            // rows that follow.
            itemView.findViewById<ImageView>(R.id.remove_imageView).setOnClickListener {
                /** Track eliminazione ricerca salvata **/
                CallAnalytics.getInstance(mContext.applicationContext).callRicercheSalvateEliminaAnalytics(position.toString())
                onDeleteListener.deleteItem(position)
            }
        }
    }

    interface OnDeleteListener {
        fun deleteItem(position: Int)
    }
}
