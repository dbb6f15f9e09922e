/*
 * Shows a list of editions as switch rows and lets the user pick at most two, kept as a set of
 * edition keys. The set starts from prefs.localEditionFilters and is shared by every row. A click
 * on a row's switch or label toggles that item's edition in the set, but an addition past
 * MAX_SELECTED shows a dialog instead. When the set changes it is written back to prefs and the
 * activity's loadViewModels is called. Every click then rebinds the whole list.
 */
package it.rcs.de.ui.menu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.barisatalay.simpledialog.SimpleDialog
import com.barisatalay.simpledialog.model.mdlStyle

import it.rcs.de.MainActivity
import it.rcs.de.R
import it.rcs.de.core.prefs
import it.rcs.de.ui.menu.model.MenuItemRecycler

class MenuItemFilterAdapter(private val mValues: List<MenuItemRecycler>,
                            private val activity: MainActivity)
    : RecyclerView.Adapter<MenuItemFilterAdapter.ViewHolder>() {

    /**
     * Set on each onCreateViewHolder call, and clicks only come from rows built there, so the
     * dialog always finds it set.
     */
    private lateinit var style: mdlStyle
    /**
     * With two editions already chosen, a click on an unselected row shows the dialog and the set
     * stays at size 2.
     */
    private val MAX_SELECTED = 2
    /**
     * The listener changes this same set in place, and this object is the one assigned back to
     * prefs.
     */
    var mSelectedItems: MutableSet<String>? = prefs.localEditionFilters

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_recycler_fragment_menu_local_edition, parent, false)
        style = mdlStyle(R.color.colorAccent, R.color.colorAccent, R.color.colorAccentblurr)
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
            // The checked state comes from the set, not the view, so a recycled row shows its new
            // item's own state.
            mIdView.isChecked = mSelectedItems!!.contains(item.edition!!)

            val listener = View.OnClickListener {
                // True means the edition is already selected, so this click removes it, and
                // removals are never limited.
                val addItemToSelected = mSelectedItems?.contains(item.edition!!)!!
                var isSelectedChanged = false
                if (addItemToSelected) {
                    mSelectedItems?.remove(item.edition!!)
                    mIdView.isChecked = false
                    isSelectedChanged = true
                } else {
                    if (mSelectedItems?.size!! >= MAX_SELECTED) {
                        SimpleDialog(activity)
                                .style(style)
                                .show("Alert", "Puoi Scliegere MAx 2 Edizioni", "Ok")
                    } else {
                        mSelectedItems?.add(item.edition!!)
                        isSelectedChanged = true
                    }
                }
                // A refused addition skips both saving and reloading.
                if (isSelectedChanged) {
                    prefs.localEditionFilters = mSelectedItems
                    activity.loadViewModels()
                }
                // Rebinding resets every switch from the set, which also undoes the switch's own
                // toggle when an addition was refused.
                notifyDataSetChanged()
            }

            mIdView.setOnClickListener(listener)
            // A tap on the label acts the same as a tap on the switch.
            mContentView.setOnClickListener(listener)

        }
    }
}
