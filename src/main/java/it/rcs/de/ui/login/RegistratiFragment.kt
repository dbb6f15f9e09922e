/*
 * Runs the sign-up screen, where the user types an email and a password and accepts consent
 * switches. Two text watchers check the fields on every edit, and the register button is enabled
 * only while both checks pass. A click sends a registration request through the activity's view
 * model with this fragment as the callback. Each success then starts the next step, in the order
 * login, user-data fetch, device-status update and finish. The data_request field records which
 * step is in flight, so onSuccess knows what to do next.
 */
package it.rcs.de.ui.login

import android.app.Activity.RESULT_OK
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.Typeface.BOLD
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.de.R
import it.rcs.de.core.getMyApplicationContext
import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.restapi.data.runa.model.request.ActivationOptions
import it.rcs.restapi.data.runa.model.request.DoubleOptin
import it.rcs.restapi.data.runa.model.request.Privacy
import it.rcs.restapi.data.runa.model.request.RunaRequestBody
import it.rcs.restapi.data.runa.model.request.StdAuth
import it.rcs.restapi.data.runa.model.request.User
import it.rcs.restapi.data.runa.model.request.UserTracking
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.extensions.alert
import it.rcs.utility.extensions.replaceFragment
import it.rcs.utility.view.AutoClearedValue

import timber.log.Timber

/**
 * The fragment passes itself as the callback to every network step, so one onSuccess/onError pair
 * handles all of them, and data_request tells them apart.
 */
class RegistratiFragment: Fragment(),
    ClickCallBackInterface<String, String> {

    /**
     * These view references are assigned in onViewCreated, and the watchers and click handlers
     * read them only after that point.
     */
    private var email by AutoClearedValue<TextInputEditText>(this)
    private var emailLayout by AutoClearedValue<TextInputLayout>(this)
    private var password by AutoClearedValue<TextInputEditText>(this)
    private var passwordLayout by AutoClearedValue<TextInputLayout>(this)
    private var progressBar by AutoClearedValue<ProgressBar>(this)
    private var firstRule by AutoClearedValue<TextView>(this)
    private var secondRule by AutoClearedValue<TextView>(this)
    private var thirdRule by AutoClearedValue<TextView>(this)
    /**
     * Holds the step the next success belongs to: "register", "login", "getdata", "finish". It is
     * reset to "register" on each button click, so a retry after an error starts the chain over.
     */
    private var data_request = "register"
    /**
     * These two flags are ANDed in setRegisterBtn, so the button works only when the email and the
     * password are both valid.
     */
    private var isUserOK = false
    private var isPasswordOK = false

    /**
     * This watcher is created with the fragment, but it calls requireView and resources only when
     * the text changes, which happens after the view exists.
     */
    private val passwordCheckListener = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // The rules panel appears on the first keystroke in the password field.
            requireView().findViewById<ConstraintLayout>(R.id.rules).visibility = View.VISIBLE
        }

        override fun afterTextChanged(s: Editable) {
            // The activity's isPasswordValid decides validity. When it accepts the text, all three
            // rule rows turn green without running the local checks in the else branch.
            if ((requireActivity() as LoginActivity).isPasswordValid(s.toString())) {
                isPasswordOK = true
                passwordLayout.error = null
                passwordLayout.setBoxStrokeColor(resources.getColor(R.color.login_rule_password_very_hight))
                firstRule.setTextColor(resources.getColor(R.color.login_rule_password_very_hight))
                firstRule.setCompoundDrawablesWithIntrinsicBounds(
                    resources.getDrawable(R.drawable.ic_check_password_rule_ok, null),
                    null,
                    null,
                    null
                )
                secondRule.setTextColor(resources.getColor(R.color.login_rule_password_very_hight))
                secondRule.setCompoundDrawablesWithIntrinsicBounds(
                    resources.getDrawable(R.drawable.ic_check_password_rule_ok, null),
                    null,
                    null,
                    null
                )
                thirdRule.setTextColor(resources.getColor(R.color.login_rule_password_very_hight))
                thirdRule.setCompoundDrawablesWithIntrinsicBounds(
                    resources.getDrawable(R.drawable.ic_check_password_rule_ok, null),
                    null,
                    null,
                    null
                )
                // The strength bar is set from the length: 8..15 gives 55, 16..35 gives 85 and
                // 36..50 gives 100, e.g. a valid 20-character password shows 85. A valid length
                // outside these bands leaves the previous progress and tint as they were.
                when (s.length) {
                    in 8..15 -> {
                        progressBar.progress = 55
                        progressBar.progressTintList = ColorStateList.valueOf(resources.getColor(R.color.login_rule_password_medium))
                    }
                    in 16..35 -> {
                        progressBar.progress = 85
                        progressBar.progressTintList = ColorStateList.valueOf(resources.getColor(R.color.login_rule_password_hight))
                    }
                    in 36..50 -> {
                        progressBar.progress = 100
                        progressBar.progressTintList = ColorStateList.valueOf(resources.getColor(R.color.login_rule_password_very_hight))
                    }
                }
            }
            else {
                isPasswordOK = false
                // A non-null error puts the layout in its error state, and a single space keeps
                // the visible message blank.
                passwordLayout.error = " "
                progressBar.progressTintList = ColorStateList.valueOf(resources.getColor(R.color.login_rule_password_low))
                // The partial score is a length band (5, 10 or 15, else 0), plus 5 for a letter
                // and 5 for a digit. For example, "abc12345" has length 8, so it scores 5 + 5 + 5
                // = 15. The highest possible score here is 25.
                var score = when (s.length) {
                    in 8..15 -> 5
                    in 16..35 -> 10
                    in 36..50 -> 15
                    else -> 0
                }
                // Rule one is a length from 8 to 50 inclusive.
                if (8 > s.length || s.length > 50) {
                    firstRule.setTextColor(resources.getColor(R.color.login_rule_password_low))
                    firstRule.setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(R.drawable.ic_check_password_rule_ko, null),
                        null,
                        null,
                        null
                    )
                } else {
                    firstRule.setTextColor(resources.getColor(R.color.login_rule_password_very_hight))
                    firstRule.setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(R.drawable.ic_check_password_rule_ok,
                            null),
                        null,
                        null,
                        null
                    )
                }

                // Used with containsMatchIn, the \w* parts never constrain anything, so this
                // passes whenever the text contains any ASCII letter.
                if (!Regex("\\w*[a-zA-Z]\\w*").containsMatchIn(s)) {
                    secondRule.setTextColor(resources.getColor(R.color.login_rule_password_low))
                    secondRule.setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(R.drawable.ic_check_password_rule_ko, null),
                        null,
                        null,
                        null
                    )
                } else {
                    secondRule.setTextColor(resources.getColor(R.color.login_rule_password_very_hight))
                    secondRule.setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(R.drawable.ic_check_password_rule_ok,
                            null),
                        null,
                        null,
                        null
                    )
                    score+=5
                }

                // Rule three passes when there is at least one digit from 0 to 9.
                if (!Regex(".*[0-9].*").containsMatchIn(s)) {
                    thirdRule.setTextColor(resources.getColor(R.color.login_rule_password_low))
                    thirdRule.setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(R.drawable.ic_check_password_rule_ko, null),
                        null,
                        null,
                        null
                    )
                } else {
                    thirdRule.setTextColor(resources.getColor(R.color.login_rule_password_very_hight))
                    thirdRule.setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(R.drawable.ic_check_password_rule_ok,
                            null),
                        null,
                        null,
                        null
                    )
                    score+=5
                }
                progressBar.progress = score
            }
            // The button state is recomputed after every edit, whatever the branch.
            setRegisterBtn()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.content_login_registrati, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        email = view.findViewById(R.id.email)
        emailLayout = view.findViewById(R.id.assistenza_numero_descr)
        password = view.findViewById(R.id.password)
        passwordLayout = view.findViewById(R.id.password_field_layout)
        password.addTextChangedListener(passwordCheckListener)
        email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The email is revalidated on every edit through the activity helper, which takes
                // both the field and its layout.
                isUserOK = (requireActivity() as LoginActivity).validateEmailFields(email, emailLayout)
                setRegisterBtn()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        progressBar = view.findViewById(R.id.login_password_rule_level_bar)
        firstRule = view.findViewById(R.id.login_password_first_rule)
        secondRule = view.findViewById(R.id.login_password_second_rule)
        thirdRule = view.findViewById(R.id.login_password_third_rule)
        // The privacy URL is formatted into the label resource, and the result is parsed as HTML.
        // LinkMovementMethod is needed for the embedded links to respond to taps.
        val string = resources.getString(R.string.login_registrati_law_label, AppSession.getUrlPrivacy())
        requireView().findViewById<TextView>(R.id.label_register_law).text = HtmlCompat.fromHtml(string, FROM_HTML_MODE_LEGACY)
        requireView().findViewById<TextView>(R.id.label_register_law).movementMethod = LinkMovementMethod.getInstance()
        val activity = requireActivity() as LoginActivity
        // The observer is tied to the view lifecycle. A successful response is stored in
        // AppSession, and both the register click and makeLogin read their endpoint links from it.
        // If nothing has been stored yet, those calls are skipped.
        activity.viewModel.getRunaLink().observe(viewLifecycleOwner) {
            if (it.isSuccessful) {
                AppSession.saveRunaResponse(it.body())
            }
        }
        // The close label is underlined. Tapping it clears the activity's result type and swaps
        // back to the main login fragment.
        view.findViewById<TextView>(R.id.login_label_chiudi).apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener {
                (requireActivity() as LoginActivity).setRESULT_TYPE(null)
                (requireActivity() as LoginActivity).replaceFragment(
                    R.id.login_container,
                    MainLoginFragment.newInstance(),
                    "action.login")
            }
        }
        val loginLabel = requireView().findViewById<TextView>(R.id.login_label_register).text
        // Only the first "LOGIN" in the label is bolded, and its span is 5 characters long, the
        // length of "LOGIN". A label without that word is left unstyled.
        if (loginLabel.contains("LOGIN")) {
            val loginPart = requireView().findViewById<TextView>(R.id.login_label_register).text.indexOf("LOGIN")
            val spanString = SpannableString(requireView().findViewById<TextView>(R.id.login_label_register).text)
            spanString.setSpan(StyleSpan(BOLD),
                loginPart,
                loginPart + 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.login_label_register).text = spanString
        }
        // This does the same as the close label: it clears the result and returns to the main
        // login fragment.
        requireView().findViewById<TextView>(R.id.login_label_register).setOnClickListener {
            (requireActivity() as LoginActivity).setRESULT_TYPE(null)
            (requireActivity() as LoginActivity).replaceFragment(
                R.id.login_container,
                MainLoginFragment.newInstance(),
                "action.login")
        }
        // The request body is built before validation. It captures the current email and password
        // text and the states of the three consent switches.
        requireView().findViewById<Button>(R.id.btn_registrati).setOnClickListener {
            val data = RunaRequestBody().apply {
                providerId = Params.getInstance()!!.keyRuna
                applicationId = resources.getString(R.string.runa_application_id)
                // The Privacy arguments follow the switch order uno, due, tre. Double opt-in is
                // passed as false, and the password is the last User argument.
                user = User(this@RegistratiFragment.email.text.toString(),
                    null,
                    "F",
                    Privacy(requireView().findViewById<Switch>(R.id.switch_consensi_uno).isChecked,
                        requireView().findViewById<Switch>(R.id.switch_consensi_due).isChecked,
                        requireView().findViewById<Switch>(R.id.switch_consensi_tre).isChecked),
                    null,
                    null,
                    ActivationOptions(DoubleOptin(false)),
                    null,
                    null,
                    null,
                    null,
                    password.text.toString())
                userTracking =
                    UserTracking((requireActivity() as LoginActivity).resources.getString(R.string.runa_tracking_channel))
            }
            // The email is checked again here rather than trusting isUserOK.
            if ((requireActivity() as LoginActivity).validateEmailFields(email, emailLayout)) {
                data_request = "register"
                // When no links are stored, nothing is sent and the progress bar stays hidden.
                // When links exist but register or its href is null, the !! throws.
                AppSession.getRunaResponse()?.links?.let { links ->
                    (requireActivity() as LoginActivity).showProgressBar()
                    (requireActivity() as LoginActivity).viewModel.makeRunaCall(links.register?.href!!,
                        data,
                        this)
                }
            }
        }
        setRegisterBtn()
        CallAnalytics.getInstance(getMyApplicationContext()).callPagineProfiloAnalytics("registrati")
    }

    /**
     * The value argument is ignored. Each branch sets data_request to the next step before making
     * the call whose success will land in the next branch.
     */
    override fun onSuccess(value: String?) {
        when(data_request) {
            "register" -> {
                data_request = "login"
                makeLogin()
            }
            "login" -> {
                // This body carries only identifiers and the sessionId from the stored user
                // response. If that response or its sessionId is null, the field is sent as null.
                val body = RunaRequestBody().apply {
                    providerId = Params.getInstance()!!.keyRuna
                    applicationId = resources.getString(R.string.runa_application_id)
                    sessionId = AppSession.getRunaUserResponse()?.sessionId
                }
                data_request = "getdata"
                // If the user response has no links, the chain stops here with the progress bar
                // still visible.
                AppSession.getRunaUserResponse()?.links?.let { links ->
                    (requireActivity() as LoginActivity).viewModel.makeRunaCall(links.getUserData?.href!!,
                        body,
                        this)
                }

            }
            "getdata" -> {
                // Device-status success comes back to this same method and lands in "finish".
                data_request = "finish"
                (requireActivity() as LoginActivity).statusViewModel.updateDeviceStatus(this)
            }
            "finish" -> {
                (requireActivity() as LoginActivity).hideProgressBar()
                Timber.d("Success!")
                (requireActivity() as LoginActivity).setRESULT_TYPE(RESULT_OK)
                CallAnalytics.getInstance(getMyApplicationContext()).callEventoRegisterAnalytics("STANDARD")
                (requireActivity() as LoginActivity).handleBackStack()
            }
        }
    }

    /**
     * This logs in with the email and password still in the fields. It reads the login link from
     * the response stored by the getRunaLink observer, not from the user response. The !! throws
     * if login or its href is null.
     */
    private fun makeLogin() {
        val body = RunaRequestBody().apply {
            providerId = Params.getInstance()!!.keyRuna
            applicationId = resources.getString(R.string.runa_application_id)
            this.stdAuth = StdAuth()
            this.stdAuth?.username = this@RegistratiFragment.email.text.toString()
            this.stdAuth?.password = password.text.toString()
        }
        AppSession.getRunaResponse()?.links?.let { links ->
            (requireActivity() as LoginActivity).viewModel.makeRunaCall(links.login?.href!!,
                body, this)
        }
    }

    /**
     * On failure the progress bar is hidden. data_request stays at the failing step until the next
     * click resets it.
     */
    override fun onError(value: String) {
        (requireActivity() as LoginActivity).hideProgressBar()
        // The code "701" shows a connection alert. Any other value is shown as the password
        // field's error, and the email field gets a blank error so both fields are marked.
        if (value == "701")
            (requireActivity() as LoginActivity).alert(
                requireActivity().resources.getString(R.string.connection_error_title),
                requireActivity().resources.getString(R.string.connection_error_msg))
        else {
            emailLayout.error = " "
            passwordLayout.error = value
        }
    }

    /**
     * The enabled and clickable states are set together from the same condition.
     */
    private fun setRegisterBtn() {
        requireView().findViewById<Button>(R.id.btn_registrati).isEnabled = isUserOK && isPasswordOK
        requireView().findViewById<Button>(R.id.btn_registrati).isClickable = isUserOK && isPasswordOK
    }
    companion object {
        /**
         * The bundle carries the "loginaction" key with the value "open.registrati". Nothing in
         * this fragment reads it.
         */
        @JvmStatic fun newInstance() : RegistratiFragment {
            return RegistratiFragment().apply {
                arguments = Bundle().apply {
                    putString("loginaction", "open.registrati")
                }
            }
        }
    }
}
