/*
 * Shows an FAQ page in a fragment that can run either as a dialog or inside another screen.
 * onCreateView inflates the fragment_faq_gestione layout, and onViewCreated then works inside it.
 * It sets the top bar title to "FAQ " plus a drawer string, wires the back arrow and logs a page
 * view. The back arrow closes the parent fragment when that parent is shown as a dialog, and
 * otherwise hands the back step to MainActivity.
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

class FAQGestioneFragment : DialogFragment() {
    var backArrow by AutoClearedValue<ImageView>(this)
    var expand1  by AutoClearedValue<ToggleButton>(this)
    var expand2  by AutoClearedValue<ToggleButton>(this)
    lateinit var expand3: ToggleButton
    lateinit var expand4: ToggleButton
    lateinit var expand5: ToggleButton
    lateinit var expand6: ToggleButton

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(it.rcs.de.R.layout.fragment_faq_gestione, container, false)
        return view
    }

    /**
     * Every lookup here searches the layout returned by onCreateView, and the title and back arrow
     * are looked up inside the topbar_child_menu view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backArrow = view.findViewById(it.rcs.lalettura.R.id.menu_return) as ImageView
        view.findViewById<View>(it.rcs.de.R.id.topbar_child_menu)
            .findViewById<TextView>(it.rcs.de.R.id.tv_topbar_title).text =
            "FAQ " + resources.getString(it.rcs.de.R.string.drawer_menu_assistenza_gestione)
        view.findViewById<View>(it.rcs.de.R.id.topbar_child_menu)
            .findViewById<ImageView>(it.rcs.de.R.id.menu_return).setOnClickListener(
            View.OnClickListener {
                // The parent fragment is cast to DialogFragment, so this screen expects to be
                // nested inside one.
                if ((parentFragment as DialogFragment).showsDialog) {
                    (parentFragment as DialogFragment).dismiss()
                } else {
                    (activity as MainActivity).onBackClick()
                }
            })
        // Logs a page view named "FAQ Gestione" each time the view is created.
        CallAnalytics.getInstance(myApplicationContext)
            .callTracciamentoPaginaGenericaAnalytics("FAQ Gestione")
    }

    companion object {
        /**
         * No arguments are set, and the fragment reads none.
         */
        @JvmStatic
        fun newInstance(): FAQGestioneFragment {
            return FAQGestioneFragment()
        }
    }
}
