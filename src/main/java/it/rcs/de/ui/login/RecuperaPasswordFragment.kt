/*
 * A password-recovery screen that collects an email and sends a reset request through the hosting
 * LoginActivity. The send button is enabled only while the activity's validateEmailFields accepts
 * the field, and that check runs again on click. A valid click shows the progress bar, builds a
 * RunaRequestBody and hands it to the activity's view model together with the reset-password link
 * from AppSession, passing this fragment as the callback. The outcome arrives in onSuccess, which
 * moves on to RecuperaPasswordFragmentSend, or in onError. Both of these hide the progress bar.
 * Every cast assumes the host is a LoginActivity.
 */
package it.rcs.de.ui.login

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.de.R
import it.rcs.de.core.getMyApplicationContext
import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.restapi.data.runa.model.request.RunaRequestBody
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.extensions.alert
import it.rcs.utility.extensions.replaceFragment
import it.rcs.utility.view.AutoClearedValue

/**
 * Implementing the callback interface lets the fragment itself be passed to makeRunaCall and
 * receive the result of the reset request.
 */
class RecuperaPasswordFragment : Fragment(), ClickCallBackInterface<String, String> {

    private var email by AutoClearedValue<TextInputEditText>(this)
    private var emailLayout by AutoClearedValue<TextInputLayout>(this)
    private var backArrow by AutoClearedValue<ImageView>(this)
    private var tornaLogin by AutoClearedValue<TextView>(this)
    private var btnRecupera by AutoClearedValue<Button>(this)

    private lateinit var clickInterface: LoginClickCallBack

    /**
     * Only onTextChanged does work: it runs the validation on each edit, so the button's enabled
     * state follows the current text.
     */
    private val emailCheckListener = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            btnRecupera.isEnabled = (activity as LoginActivity).validateEmailFields(email, emailLayout)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable) {}
    }

    override fun onSuccess(value: String?) {
        (activity as LoginActivity).hideProgressBar()
        (activity as LoginActivity).replaceFragment(
            R.id.login_container,
            RecuperaPasswordFragmentSend.newInstance(), "recupera_password_send"
        )
    }

    /**
     * Code "701" shows the generic connection-error alert, and any other code is shown as an
     * invalid-address error on the email field.
     */
    override fun onError(value: String) {
        (activity as LoginActivity).hideProgressBar()
        when (value) {
            "701" -> (activity as LoginActivity).alert(
                activity?.resources?.getString(R.string.connection_error_title)!!,
                activity?.resources?.getString(R.string.connection_error_msg)!!
            )
            else -> emailLayout.error = "Indirizzo mail non valido"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.content_login_recupera_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        clickInterface = activity as LoginActivity
        email = view.findViewById(R.id.email)
        emailLayout = view.findViewById(R.id.email_field_error)
        email.addTextChangedListener(emailCheckListener)
        backArrow = view.findViewById(R.id.assistenza_chiama_header)
        tornaLogin = view.findViewById(R.id.login_label_torna)

        // Show the "LOGIN" word of the label in bold
        if (tornaLogin.text.contains("LOGIN")) {
            val indexOfLogin = tornaLogin.text.indexOf("LOGIN")
            val spannable = SpannableString(tornaLogin.text)
            // The end is the index plus 5, the length of "LOGIN". For a text such as "Torna al
            // LOGIN" the index is 9, so characters 9 to 14 become bold.
            spannable.setSpan(StyleSpan(Typeface.BOLD), indexOfLogin, indexOfLogin + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tornaLogin.text = spannable
        }

        btnRecupera = view.findViewById(R.id.btn_recupera)

        // The button starts disabled until the first edit passes validation.
        btnRecupera.isEnabled = false

        // The back arrow and the label both set the result type to null before going back, unlike
        // the confirmation screen, which uses 0.
        backArrow.setOnClickListener {
            (activity as LoginActivity).setRESULT_TYPE(null)
            clickInterface.handleBackStack()
        }

        tornaLogin.setOnClickListener {
            (activity as LoginActivity).setRESULT_TYPE(null)
            clickInterface.handleBackStack()
        }

        btnRecupera.setOnClickListener {
            if ((activity as LoginActivity).validateEmailFields(email, emailLayout)) {

                (activity as LoginActivity).showProgressBar()

                val body = RunaRequestBody()
                // The !! throws if Params has no instance.
                body.providerId = Params.getInstance()!!.keyRuna
                body.applicationId = resources.getString(R.string.runa_application_id)
                body.templateId = "SPT"
                body.email = email.text.toString()

                // If the session has no Runa links, only the progress bar is hidden: no request is
                // sent and no message is shown.
                val links = AppSession.getRunaResponse()?.links

                if (links != null) {
                    (activity as LoginActivity).viewModel.makeRunaCall(links.resetPassword?.href!!, body, this)
                } else {
                    (activity as LoginActivity).hideProgressBar()
                }

            }
        }

        // The page view is reported each time the view is created, which includes returning from
        // the back stack.
        CallAnalytics.getInstance(getMyApplicationContext())
            .callPagineProfiloAnalytics("recupera password")

    }

    companion object {
        @JvmStatic
        fun newInstance(): RecuperaPasswordFragment {
            return RecuperaPasswordFragment().apply {
                arguments = Bundle().apply {
                    // The "loginaction" argument tags this screen as the recovery step.
                    putString("loginaction", "action.recuperapass")
                }
            }
        }
    }
}
