/*
 * Customer-service call screen, usable as a dialog or embedded in MainActivity. On phones its
 * recall button asks the host, through a callback set in newInstance, to handle "open.richiama".
 * On tablets it shows RichiamiFragment as a dialog instead. As a ClickCallBackInterface it shows
 * errors in an alert and ignores successes.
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
import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.de.MainActivity
import it.rcs.de.R
import it.rcs.de.core.myApplicationContext
import it.rcs.restapi.Params
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.extensions.alert
import it.rcs.utility.view.AutoClearedValue

class ChiamaServizioClienteFragment : DialogFragment() , ClickCallBackInterface<String,Any> {

    private lateinit var onClick: ((type: String) -> Boolean)
    var btnRichiama by AutoClearedValue<Button>(this)

    override fun onError(value: String) {
        // The error is dropped when the fragment is not attached to an activity.
        activity?.also { alert(it,value) }
    }

    override fun onSuccess(value: Any?) {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_chiama_servizio_cliente, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This id comes from the it.rcs.lalettura R class, not this module's R.
        btnRichiama = view.findViewById(it.rcs.lalettura.R.id.btn_assistenza_richiami)
        view.findViewById<View>(R.id.topbar_child_menu)
            .findViewById<TextView>(R.id.tv_topbar_title).text =
            resources.getString(R.string.drawer_menu_assistenza_chiama)
        view.findViewById<View>(R.id.topbar_child_menu)
            .findViewById<ImageView>(R.id.menu_return).setOnClickListener {
                // showsDialog is true when the fragment was displayed with show(). Otherwise the
                // back action goes to the host, which must be a MainActivity or the cast throws.
                if (showsDialog)
                    dismiss() else (activity as MainActivity).onBackClick()
            }

        btnRichiama.setOnClickListener {
            // This throws if Params has not been initialized.
            if(!Params.instance!!.isTablet) {
                // Without a callback the tap has no effect on phones.
                if (::onClick.isInitialized) onClick("open.richiama")
            } else
                showDialog()
        }
        CallAnalytics.getInstance(myApplicationContext).callTracciamentoPaginaGenericaAnalytics("Chiama Servizio Cliente")
    }

    fun showDialog() {
        // This needs the fragment to be attached, because fragmentManager is force-unwrapped. The
        // tag reuses the phone command string.
        RichiamiFragment.newInstance().show(fragmentManager!!,"open.richiama")
    }

    companion object {

        @JvmStatic
        fun newInstance(function: (type: String) -> Boolean) =
            ChiamaServizioClienteFragment().apply {
                onClick = function
                arguments = Bundle().apply {

                }
            }
    }
}
