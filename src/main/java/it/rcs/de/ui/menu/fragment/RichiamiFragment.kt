/*
 * Shows a call-back request form, either as a dialog or as a screen inside MainActivity, and sends
 * the entered name, surname, phone number and email through a RichiamamiViewModel. The fragment
 * passes itself as the ClickCallBackInterface callback, so the request's outcome comes back
 * through onSuccess or onError. The back arrow and onSuccess close the form by the same rule:
 * dismiss when shown as a dialog, otherwise ask MainActivity to go back.
 */
package it.rcs.de.ui.menu.fragment

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.de.MainActivity
import it.rcs.de.R
import it.rcs.de.core.myApplicationContext
import it.rcs.de.ui.viewmodel.RichiamamiViewModel
import it.rcs.restapi.AppSession
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.extensions.alert
import it.rcs.utility.extensions.toast

class RichiamiFragment : DialogFragment(), ClickCallBackInterface<String, Any>{

    private lateinit var richiamamiViewModel: RichiamamiViewModel
    private lateinit var back: ImageView

    /**
     * Shows a success alert and then closes the form. The non-dialog branch casts the host to
     * MainActivity, so any other host would throw ClassCastException.
     */
    override fun onSuccess(value: Any?) {

        activity?.let {
            it.alert("Congratulazioni!", "Operazione effettuata correttamente, verrai contattato il prima possibile")
        }

        if (showsDialog) {
            this.dismiss()
        } else {
            (activity as MainActivity).onBackClick()
        }
    }


    /**
     * Leaves the form open with its input intact, so the user can retry after the alert.
     */
    override fun onError(value: String) {
        activity?.let {
            it.alert("Attenzione", "Si è verificato un problema, riprova più tardi.")
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, not to the activity, so the view model is not shared with other
        // fragments.
        richiamamiViewModel = ViewModelProviders.of(this).get(RichiamamiViewModel::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_richiami, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        back = view.findViewById<ImageView>(R.id.menu_return)

        // The URL from AppSession fills the placeholder in this string resource, and the result is
        // later rendered as HTML.
        val urlPrivacy = resources.getString(R.string.drawer_menu_assistenza_richiama_privacy_descr, AppSession.getUrlPrivacy())

        view.findViewById<View>(R.id.topbar_child_menu).apply {
            this.findViewById<TextView>(R.id.tv_topbar_title)
                .text = resources.getString(R.string.drawer_menu_assistenza_richiama_title)
        }

        // Uses the same close rule as onSuccess, because showsDialog is true only when the
        // fragment was shown as a dialog.
        back.setOnClickListener {
            if (showsDialog) {
                this.dismiss()
            } else {
                (activity as MainActivity).onBackClick()
            }
        }

        requireView().findViewById<Button>(R.id.btn_assistenza_richiami).apply {

            setOnClickListener {
                // All four fields are required. Whitespace-only input counts as empty, so "  " in
                // the email field shows the toast and sends nothing.
                if (requireView().findViewById<EditText>(R.id.assistenza_richiama_nome).text.isNullOrBlank() ||
                    requireView().findViewById<EditText>(R.id.assistenza_richiama_cognome).text.isNullOrBlank() ||
                    requireView().findViewById<EditText>(R.id.assistenza_richiama_num).text.isNullOrBlank() ||
                    requireView().findViewById<EditText>(R.id.assistenza_richiama_email).text.isNullOrBlank()
                ) {
                    activity?.let { act -> act.toast("Completa tutti i campi obbligatori") }
                } else {
                    // The text is sent as typed, without trimming, and the fragment itself
                    // receives the result.
                    richiamamiViewModel.callRichiamami(
                            requireView().findViewById<EditText>(R.id.assistenza_richiama_nome).text.toString(),
                            requireView().findViewById<EditText>(R.id.assistenza_richiama_cognome).text.toString(),
                            requireView().findViewById<EditText>(R.id.assistenza_richiama_num).text.toString(),
                            requireView().findViewById<EditText>(R.id.assistenza_richiama_email).text.toString(),
                            this@RichiamiFragment
                    )
                }
            }
        }

        requireView().findViewById<TextView>(R.id.assistenza_richiama_privacy_descr).apply {
            text = HtmlCompat.fromHtml(urlPrivacy, HtmlCompat.FROM_HTML_MODE_LEGACY)
            // LinkMovementMethod makes the links in the parsed HTML tappable. Without it they
            // would render but not respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }

        // Records a page view each time the view is created, including after a rebuild.
        CallAnalytics.getInstance(myApplicationContext)
                .callTracciamentoPaginaGenericaAnalytics("Richiamami")
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment RichiamiFragment.
         */
        @JvmStatic
        fun newInstance() =
                RichiamiFragment()
    }
}
