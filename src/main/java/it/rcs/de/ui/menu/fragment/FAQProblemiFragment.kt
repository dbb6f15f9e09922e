/*
 * Shows a second FAQ page, built the same way as the other FAQ fragment but with the
 * fragment_faq_problemi layout, its own title string and its own analytics name. The layout is
 * inflated first. onViewCreated then fills the top bar title, attaches the back handler and
 * records the page view. The back handler dismisses the parent fragment when that parent is
 * showing as a dialog. Otherwise it calls onBackClick on MainActivity.
 */
package it.rcs.de.ui.menu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton

import androidx.fragment.app.DialogFragment

import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.de.MainActivity
import it.rcs.de.core.myApplicationContext
import it.rcs.utility.view.AutoClearedValue

class FAQProblemiFragment : DialogFragment() {
    var backArrow by AutoClearedValue<ImageView>(this)
    var expand1 by AutoClearedValue<ToggleButton>(this)
    var expand2 by AutoClearedValue<ToggleButton>(this)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(it.rcs.de.R.layout.fragment_faq_problemi, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backArrow = view.findViewById(it.rcs.lalettura.R.id.menu_return) as ImageView
        // The title is "FAQ " followed by the drawer_menu_assistenza_problemi string, set on the
        // TextView inside the top bar.
        view.findViewById<View>(it.rcs.de.R.id.topbar_child_menu)
            .findViewById<TextView>(it.rcs.de.R.id.tv_topbar_title).text =
            "FAQ " + resources.getString(it.rcs.de.R.string.drawer_menu_assistenza_problemi)
        view.findViewById<View>(it.rcs.de.R.id.topbar_child_menu)
            .findViewById<ImageView>(it.rcs.de.R.id.menu_return).setOnClickListener(
            View.OnClickListener {
                // The parent fragment must be a DialogFragment. Its showsDialog flag decides
                // whether to dismiss the dialog or to let the activity go back.
                if ((parentFragment as DialogFragment).showsDialog) {
                    (parentFragment as DialogFragment).dismiss()
                } else {
                    (activity as MainActivity).onBackClick()
                }
            })
        // Logs one "FAQ Problemi" page view per view creation, so coming back after the view was
        // destroyed logs it again.
        CallAnalytics.getInstance(myApplicationContext)
            .callTracciamentoPaginaGenericaAnalytics("FAQ Problemi")
    }

    companion object {
        @JvmStatic
        fun newInstance(): FAQProblemiFragment {
            return FAQProblemiFragment()
        }
    }
}
