/*
 * Subscription-deactivation screen, opened from the assistance menu. After inflation it sets the
 * top-bar title, routes the return icon to onBackPressedClick and logs a page view. The
 * deactivation button is bound in onViewCreated, so it is only usable after that point. Errors
 * reported through ClickCallBackInterface appear as an alert, and successes are ignored.
 */
package it.rcs.de.ui.menu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.de.R
import it.rcs.de.core.myApplicationContext
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.extensions.alert

class DisattivaAbbonamentoFragment: MenuFragment(), ClickCallBackInterface<String,Any> {

    private lateinit var onClick: (type: String) -> Boolean
    lateinit var btnAbbonamentoDisattiva: TextView

    override fun onError(value: String) {
        // The alert is shown only while an activity is attached; otherwise the message is dropped.
        activity?.also { alert(it, value) }
    }

    override fun onSuccess(value: Any?) {

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_disattiva_abbonamento, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The inflated layout must contain this id and a topbar_child_menu holding tv_topbar_title
        // and menu_return; findViewById returns null otherwise.
        btnAbbonamentoDisattiva = view.findViewById(R.id.btn_disattiva_abbonamento)
        view.findViewById<View>(R.id.topbar_child_menu).findViewById<TextView>(R.id.tv_topbar_title).text =
            resources.getString(R.string.drawer_menu_assistenza_disattiva_title)
        view.findViewById<View>(R.id.topbar_child_menu).findViewById<ImageView>(R.id.menu_return).setOnClickListener {
           onBackPressedClick()
        }

        btnAbbonamentoDisattiva.setOnClickListener {

        }
        CallAnalytics.getInstance(myApplicationContext).callTracciamentoPaginaGenericaAnalytics("Disattiva Abbonnamento")
    }

    companion object {

        /**
         * The callback is stored on the new instance, and arguments receive an empty Bundle.
         */
        @JvmStatic
        fun newInstance(function: (type: String) -> Boolean) =
            DisattivaAbbonamentoFragment().apply {
                onClick = function
                arguments = Bundle().apply {

                }
            }
    }
}
