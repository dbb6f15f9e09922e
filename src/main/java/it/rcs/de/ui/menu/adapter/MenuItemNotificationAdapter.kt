/*
 * Lists items as switch rows whose checked state mirrors a set of edition keys loaded from
 * prefs.listActiveNotifiche. Tapping a switch adds or removes the item's edition in that set, with
 * no limit on how many are selected, and then rebinds the list. The set is changed in place, and
 * this class writes nothing back to prefs.
 */
package it.rcs.de.ui.menu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.rcs.de.R
import it.rcs.de.core.prefs
import it.rcs.de.ui.menu.model.MenuItemRecycler

class MenuItemNotificationAdapter(private val mValues: List<MenuItemRecycler>)
    : RecyclerView.Adapter<MenuItemNotificationAdapter.ViewHolder>() {

    /**
     * Shared by all rows, so a change made from one row is seen by every later bind.
     */
    var selectedNotificationList: MutableSet<String>? = prefs.listActiveNotifiche

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_recycler_fragment_menu_local_edition, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(mValues[position])
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mIdView: Switch = mView.findViewById(R.id.radio_btn)
        val mContentView: TextView = mView.findViewById(R.id.content)
        override fun toString(): String {
            return super.toString() + " '" + mContentView.text + "'"
        }

        fun bindItem(item: MenuItemRecycler) {
            mContentView.text = item.description
            // The state is read from the set on each bind, so recycled rows never keep a stale
            // check.
            mIdView.isChecked = selectedNotificationList!!.contains(item.edition!!)

            val listener = View.OnClickListener {
                val isInSelectedList = selectedNotificationList?.contains(item.edition!!)
                // Missing means this tap turns the item on; present means it turns it off.
                if (!isInSelectedList!!) {
                    selectedNotificationList?.add(item.edition!!)
                    mIdView.isChecked = true
                } else {
                    selectedNotificationList?.remove(item.edition!!)
                    mIdView.isChecked = false
                }
                notifyDataSetChanged()
            }

            // Only the switch is clickable here, not the label.
            mIdView.setOnClickListener(listener)

        }
    }
}
