/*
 * Binds subscriptions to expandable rows. setData replaces the items and their ExpandModel list
 * together and redraws every row. A row's detail text joins, one per line, only the parts that are
 * present: full description, period, renewal status and deactivation date. Tapping the header or
 * the toggle flips the row's model and shows or hides the details. The flag lives in the model
 * rather than the view, so a row keeps its state when its view is recycled.
 */
package it.rcs.de.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import it.rcs.database.model.Subscribed
import it.rcs.de.R
import it.rcs.utility.view.expandlinearlayout.ExpandModel

/**
 * One row per subscription, with its name; opening a row shows its description, period, renewal
 * and deactivation date. models holds each row's open state, index-aligned with the items.
 */
class ExpandRecyclerViewAdapter(recyclerView: RecyclerView) :
    RecyclerView.Adapter<ExpandRecyclerViewAdapter.ViewHolder>() {

    /**
     * Must hold at least as many entries as items, since onBindViewHolder reads both at the same
     * position.
     */
    private var models: List<ExpandModel> = emptyList()
    private var items: List<Subscribed?> = emptyList()

    init {
        // A vertical list is set only when the caller has set no layout manager.
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        }
    }

    fun setData(models: ArrayList<ExpandModel>, items: List<Subscribed?>) {
        this.models = models
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_stato_abbonamento, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position], models[position])

    /**
     * The count follows items, not models.
     */
    override fun getItemCount(): Int = items.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.expand_title)
        private val toggle: ToggleButton = itemView.findViewById(R.id.expand_toggle)
        private val details: TextView = itemView.findViewById(R.id.expand_details)

        fun bind(item: Subscribed?, model: ExpandModel) {
            val resources = itemView.resources
            title.text = item?.desc
            // Example: start set and end null still gives the period line, with an empty end; an
            // item with all four parts null gives empty details.
            details.text = listOfNotNull(
                item?.fulldesc,
                if (item?.start != null || item?.end != null)
                    resources.getString(R.string.stato_abbonamento_periodo, item.start.orEmpty(), item.end.orEmpty()) else null,
                item?.recursionstatus?.let { resources.getString(R.string.stato_abbonamento_rinnovo, it) },
                item?.deactivationdate?.let { resources.getString(R.string.stato_abbonamento_disattivazione, it) }
            ).joinToString("\n")
            // Applies the stored state before any tap, so a recycled view shows this row's state
            // and not the last one's.
            show(model)
            // A new listener is set on every bind, so a tap always toggles the model of the row
            // now bound.
            val listener = View.OnClickListener {
                model.isExpanded = !model.isExpanded
                show(model)
            }
            toggle.setOnClickListener(listener)
            itemView.findViewById<View>(R.id.expand_header).setOnClickListener(listener)
        }

        private fun show(model: ExpandModel) {
            toggle.isChecked = model.isExpanded
            details.visibility = if (model.isExpanded) View.VISIBLE else View.GONE
        }
    }
}
