/*
 * Shows the customer-service writing screen, either as a dialog or embedded in MainActivity. It
 * inflates its layout, binds the text field and send button, titles the top bar and records a page
 * view through the analytics singleton. As a callback receiver it turns error strings into an
 * alert on the hosting activity. The back icon picks how to close from how the fragment is
 * currently shown.
 */
package it.rcs.de.ui.menu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.google.android.material.textfield.TextInputEditText

import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.de.MainActivity
import it.rcs.de.R
import it.rcs.de.core.myApplicationContext
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.extensions.alert

class ScriviServizioClienteFragment : DialogFragment(), ClickCallBackInterface<String, Any?> {

    /**
     * Assigned in onViewCreated, so reading it earlier throws because it is lateinit.
     */
    lateinit var scrivi_field: TextInputEditText;
    lateinit var btnScrivi: Button;

    override fun onError(value: String) {
        // Does nothing when the fragment is detached, because activity is then null.
        activity?.alert(value)
    }

    override fun onSuccess(value: Any?) {}

    companion object {
        @JvmStatic
        fun newInstance() = ScriviServizioClienteFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scrivi_servizio_cliente, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        scrivi_field = view.findViewById(R.id.scrivi_field)
        btnScrivi = view.findViewById(R.id.btn_assistenza_scrivi)

        val top = view.findViewById<View>(R.id.topbar_child_menu)
        top.findViewById<TextView>(R.id.tv_topbar_title).text =
            resources.getString(R.string.drawer_menu_assistenza_scrivi)

        top.findViewById<ImageView>(R.id.menu_return).setOnClickListener(View.OnClickListener() {
            // showsDialog is true when the fragment runs as a dialog, so closing dismisses it;
            // otherwise the back step goes to the host, which must then be a MainActivity or the
            // cast throws.
            if(showsDialog) {
                dismiss()
            } else {
                (activity as MainActivity).onBackClick()
            }
        })

        btnScrivi.setOnClickListener{
        }

        CallAnalytics.getInstance(myApplicationContext)
            .callTracciamentoPaginaGenericaAnalytics("Scrivi Servizio Cliente")

    }
}
