/*
 * Shows newsletters, each with an HTML-rendered description and a switch whose state comes from
 * the newsletter's isActive string. A tap stores the new state back into that Newsletter object as
 * text and reports the newsletter id and state to the OnClickSwitchListener. Assigning a new
 * newsletterArrayList redraws every row.
 */
package it.rcs.de.ui.menu.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.rcs.database.model.Newsletter
import it.rcs.de.R

class NewsletterItemAdapter(private val mContext: Context, itemArrayList: List<Newsletter>, val mOnClickListener: OnClickSwitchListener) : RecyclerView.Adapter<NewsletterItemAdapter.NewsletterViewHolder>() {

    /**
     * The setter calls notifyDataSetChanged, so a new assignment alone is enough to refresh the
     * list.
     */
    var newsletterArrayList: List<Newsletter> = itemArrayList
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsletterViewHolder {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_fragment_menu_newsletter, parent, false)
        return NewsletterViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: NewsletterViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return newsletterArrayList.size
    }

    /**
     * Called once per tap with the newsletter id and its new checked state.
     */
    interface OnClickSwitchListener {
        fun switchState(id: String, state: Boolean)
    }

    inner class NewsletterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {
            val newsletter = newsletterArrayList[position]
            val description = itemView.findViewById<TextView>(R.id.item_newsletter_label)
            // The description is parsed as HTML, so its markup is shown as formatting.
            description.text = Html.fromHtml(newsletter.description)

            val switchbtn = itemView.findViewById<Switch>(R.id.item_newsletter_switch)
            val isActive = newsletter.isActive
            // toBoolean gives true only for "true" in any case, so null or any other text leaves
            // the switch off.
            switchbtn.isChecked = isActive?.toBoolean() ?: false

            itemView
                .findViewById<Switch>(R.id.item_newsletter_switch)
                .setOnClickListener {
                    // The switch has already toggled itself when the click arrives, so isChecked
                    // is the new state, saved as "true" or "false" to match the parse above.
                    newsletter.isActive = (itemView.findViewById<Switch>(R.id.item_newsletter_switch).isChecked.toString())
                    // The newsletter must have an id, because the !! throws on null.
                    mOnClickListener.switchState(newsletter.id!!, itemView.findViewById<Switch>(R.id.item_newsletter_switch).isChecked)
                }
        }
    }

}
