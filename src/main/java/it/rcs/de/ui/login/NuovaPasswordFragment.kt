/*
 * Shows a form where the user types a new password twice and enables a save button only when both
 * entries pass the checks. Two TextWatchers drive it: the first field's watcher recolours three
 * rule labels and a strength bar and sets isPasswordOK, then re-runs the second field's watcher so
 * isPasswordConfirmOK tracks the current first password. Both watchers end in setSalvaBtn, which
 * ANDs the two flags into the button state. Views are looked up in onViewCreated, which must run
 * before any watcher fires, and the fragment assumes its host is a LoginActivity. Pressing save
 * builds a request body and passes it, with this fragment as callback, to the activity's view
 * model.
 */
package it.rcs.de.ui.login

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import it.rcs.de.R
import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.restapi.data.runa.model.request.RunaRequestBody
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.view.AutoClearedValue

/**
 * Implements ClickCallBackInterface with String types so it can be handed as the callback to
 * makeRunaCall in the save click handler.
 */
class NuovaPasswordFragment : Fragment(), ClickCallBackInterface<String, String> {

    private var tornaLogin: TextView by AutoClearedValue(this)
    /**
     * Assigned in onViewCreated from the host activity and only read later, from the "back to
     * login" click listener.
     */
    private lateinit var clickInterface: LoginClickCallBack


    override fun onSuccess(value: String?) {
        TODO("not implemented")
    }

    override fun onError(value: String) {
        TODO("not implemented")
    }

    //<editor-fold desc="TextInputEditText">

    private var password: TextInputEditText by AutoClearedValue(this)
    private var passwordLayout: TextInputLayout by AutoClearedValue(this)
    private var nuovaPassword: TextInputEditText by AutoClearedValue(this)
    private var nuovaPasswordLayout: TextInputLayout by AutoClearedValue(this)
    private var progressBar: ProgressBar by AutoClearedValue(this)
    private var samePassword: TextView by AutoClearedValue(this)
    /**
     * Both flags start false, so the save button is disabled until both watchers have approved the
     * text; each flag is rewritten on every edit of its field.
     */
    private var isPasswordConfirmOK: Boolean = false
    private var isPasswordOK: Boolean = false

    //</editor-fold>

    //<editor-fold desc="Rules">

    private var firstRule: TextView by AutoClearedValue(this)
    private var secondRule: TextView by AutoClearedValue(this)
    private var thirdRule: TextView by AutoClearedValue(this)

    //</editor-fold>

    //<editor-fold desc="Text checks">

    // aggiorna le regole e la barra del livello di sicurezza in base alla password digitata
    private var passwordCheckListener = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            var value: Int = 0
            // Every access casts the host to LoginActivity, which throws if the fragment is
            // attached to another activity; the activity's isPasswordValid decides which of the
            // two branches runs.
            if ((activity as LoginActivity).isPasswordValid(s.toString())) {
                isPasswordOK = true
                passwordLayout.error = null
                passwordLayout.boxStrokeColor =
                    (activity as LoginActivity).resources.getColor(R.color.login_rule_password_very_hight)
                firstRule.setTextColor((activity as LoginActivity).resources.getColor(R.color.login_rule_password_very_hight))
                firstRule.setCompoundDrawablesWithIntrinsicBounds(
                    (activity as LoginActivity).resources.getDrawable(
                        R.drawable.ic_check_password_rule_ok,
                        null
                    ), null, null, null
                )
                secondRule.setTextColor((activity as LoginActivity).resources.getColor(R.color.login_rule_password_very_hight))
                secondRule.setCompoundDrawablesWithIntrinsicBounds(
                    (activity as LoginActivity).resources.getDrawable(
                        R.drawable.ic_check_password_rule_ok,
                        null
                    ), null, null, null
                )
                thirdRule.setTextColor((activity as LoginActivity).resources.getColor(R.color.login_rule_password_very_hight))
                thirdRule.setCompoundDrawablesWithIntrinsicBounds(
                    (activity as LoginActivity).resources.getDrawable(
                        R.drawable.ic_check_password_rule_ok,
                        null
                    ), null, null, null
                )
                // In the accepted branch the bar is set from the length: 8–15 gives 55, 16–35
                // gives 85, 36–50 gives 100, each with its own tint; any other length leaves
                // progress and tint as they were.
                if (s.toString().length in 8 until 16) {
                    progressBar.progress = 55
                    progressBar.progressTintList =
                        ColorStateList.valueOf((activity as LoginActivity).resources.getColor(R.color.login_rule_password_medium))
                } else if (s.toString().length in 16 until 36) {
                    progressBar.progress = 85
                    progressBar.progressTintList =
                        ColorStateList.valueOf((activity as LoginActivity).resources.getColor(R.color.login_rule_password_hight))
                } else if (s.toString().length in 36 until 51) {
                    progressBar.progress = 100
                    progressBar.progressTintList =
                        ColorStateList.valueOf((activity as LoginActivity).resources.getColor(R.color.login_rule_password_very_hight))
                }
            } else {
                // A single-space error puts the layout into its error state with no visible
                // message text.
                passwordLayout.error = " "
                isPasswordOK = false
                progressBar.progressTintList =
                    ColorStateList.valueOf((activity as LoginActivity).resources.getColor(R.color.login_rule_password_low))
                // Rejected text gets a score from 0 to 25: 5, 10 or 15 for the length band, plus 5
                // for a letter and 5 for a digit. For example, 20 characters with letters but no
                // digits gives 10 + 5 = 15; 5 characters with a letter and a digit gives 0 + 5 + 5
                // = 10 and a red first rule.
                if (s.toString().length in 8 until 51) {
                    if (s.toString().length in 8 until 16) {
                        value = value + 5
                    } else if (s.toString().length in 16 until 36) {
                        value = value + 10
                    } else if (s.toString().length in 36 until 51) {
                        value = value + 15
                    }
                    firstRule.setTextColor((activity as LoginActivity).resources.getColor(R.color.login_rule_password_very_hight))
                    firstRule.setCompoundDrawablesWithIntrinsicBounds(
                        (activity as LoginActivity).resources.getDrawable(
                            R.drawable.ic_check_password_rule_ok,
                            null
                        ), null, null, null
                    )
                } else {
                    firstRule.setTextColor((activity as LoginActivity).resources.getColor(R.color.login_rule_password_low))
                    firstRule.setCompoundDrawablesWithIntrinsicBounds(
                        (activity as LoginActivity).resources.getDrawable(
                            R.drawable.ic_check_password_rule_ko,
                            null
                        ), null, null, null
                    )
                }
                // contains searches anywhere in the string, so this passes whenever at least one
                // ASCII letter appears; the surrounding \w* parts do not change the outcome.
                if (s.toString().contains("\\w*[a-zA-Z]\\w*".toRegex())) {
                    secondRule.setTextColor((activity as LoginActivity).resources.getColor(R.color.login_rule_password_very_hight))
                    secondRule.setCompoundDrawablesWithIntrinsicBounds(
                        (activity as LoginActivity).resources.getDrawable(
                            R.drawable.ic_check_password_rule_ok,
                            null
                        ), null, null, null
                    )
                    value += 5
                } else {
                    secondRule.setTextColor((activity as LoginActivity).resources.getColor(R.color.login_rule_password_low))
                    secondRule.setCompoundDrawablesWithIntrinsicBounds(
                        (activity as LoginActivity).resources.getDrawable(
                            R.drawable.ic_check_password_rule_ko,
                            null
                        ), null, null, null
                    )
                }
                // Passes when the text holds at least one ASCII digit anywhere.
                if (s.toString().contains(".*[0-9].*".toRegex())) {
                    thirdRule.setTextColor((activity as LoginActivity).resources.getColor(R.color.login_rule_password_very_hight))
                    thirdRule.setCompoundDrawablesWithIntrinsicBounds(
                        (activity as LoginActivity).resources.getDrawable(
                            R.drawable.ic_check_password_rule_ok,
                            null
                        ), null, null, null
                    )
                    value += 5
                } else {
                    thirdRule.setTextColor((activity as LoginActivity).resources.getColor(R.color.login_rule_password_low))
                    thirdRule.setCompoundDrawablesWithIntrinsicBounds(
                        (activity as LoginActivity).resources.getDrawable(
                            R.drawable.ic_check_password_rule_ko,
                            null
                        ), null, null, null
                    )
                }
                progressBar.progress = value
            }
            // Editing the first field can make an existing confirmation stale, so the confirmation
            // check is re-run against the new text; without this the button could stay enabled
            // after the two fields stop matching.
            if (nuovaPassword.text.isNullOrEmpty()) {
                isPasswordConfirmOK = false
            } else {
                nuovaPasswordCheckListener.afterTextChanged(nuovaPassword.text!!)
            }
            setSalvaBtn()
        }
    }

    private var nuovaPasswordCheckListener = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            // Exact, case-sensitive string equality with the first field; both empty would also
            // count as a match, but the first watcher skips this call when the confirmation is
            // empty.
            if (s.toString() == password.text.toString()) {
                isPasswordConfirmOK = true
                nuovaPasswordLayout.error = null
                samePassword.visibility = View.GONE
                // activity!! throws if the fragment has been detached when the watcher fires.
                nuovaPasswordLayout.boxStrokeColor =
                    activity?.resources!!.getColor(R.color.login_rule_password_very_hight)
            } else {
                isPasswordConfirmOK = false
                nuovaPasswordLayout.error = " "
                // The mismatch label stays visible until the two texts are equal again.
                samePassword.visibility = View.VISIBLE
            }
            setSalvaBtn()
        }
    }


    //</editor-fold>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.content_login_nuova_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same activity object serves both as LoginClickCallBack here and as LoginActivity in
        // the watchers.
        clickInterface = activity as LoginActivity
        val closeBtn = view.findViewById<TextView>(R.id.login_label_chiudi)
        // viene settato il campo password
        password = view.findViewById(R.id.password)
        passwordLayout = view.findViewById(R.id.password_field_layout)
        // viene settato il campo nuova password
        nuovaPassword = view.findViewById(R.id.nuova_password)
        nuovaPasswordLayout = view.findViewById(R.id.nuova_password_field_layout)
        // viene settata la barra del livello di sicurezza
        progressBar = view.findViewById(R.id.login_password_rule_level_bar)
        // se la password è stata digitata in maniera diversa,
        // viene stampata una label
        samePassword = view.findViewById(R.id.login_password_rule_label_error)
        // viene settata la etichetta "torna alla pagina di login"
        tornaLogin = view.findViewById(R.id.login_label_torna)
        // Makes the first occurrence of the upper-case word "LOGIN" bold; the span end adds 5, the
        // length of "LOGIN". The match is case-sensitive, so the text is left plain if the label
        // has no upper-case "LOGIN".
        if (tornaLogin.text.contains("LOGIN")) {
            val indexStrong = tornaLogin.text.indexOf("LOGIN")
            val spanString = SpannableString(tornaLogin.text)
            val bss = StyleSpan(Typeface.BOLD)
            spanString.setSpan(bss, indexStrong, indexStrong + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tornaLogin.text = spanString
        }
        // viene eseguita la logica al click di "torna al login"
        tornaLogin.setOnClickListener {
            // Navigation back is delegated to the host through LoginClickCallBack instead of being
            // handled by the fragment.
            clickInterface.handleBackStack()
        }
        firstRule = view.findViewById(R.id.login_password_first_rule)
        secondRule = view.findViewById(R.id.login_password_second_rule)
        thirdRule = view.findViewById(R.id.login_password_third_rule)
        closeBtn.setOnClickListener {
            // Closes the whole host activity, not just this fragment.
            activity?.finish()
        }
        // Watchers are attached only after every view they touch has been found, since the first
        // edit reads the rule labels, bar and layouts.
        password.addTextChangedListener(passwordCheckListener)
        nuovaPassword.addTextChangedListener(nuovaPasswordCheckListener)
        requireView().findViewById<Button>(R.id.btn_salva).setOnClickListener {
            // The request is built at click time; newPassword and repeatPassword are set to empty
            // strings here, not read from the two fields.
            var requestBody = RunaRequestBody().apply {
                providerId = Params.getInstance()!!.keyRuna
                applicationId = resources.getString(R.string.runa_application_id)
                newPassword = ""
                repeatPassword = ""
                token = "fornito da deeplink dopo aver richiesto il reset password"
            }
            // When AppSession.runaResponse or its links are null the click does nothing; when
            // links exist, resetPasswordConfirm and its href must be non-null or the !! throws.
            var linkRef = AppSession.runaResponse?.links
            linkRef?.let {
                (activity as LoginActivity).viewModel.makeRunaCall(it.resetPasswordConfirm?.href!!, requestBody, this)
            }
        }
        // Applies the initial state, disabled because both flags start false.
        setSalvaBtn()
    }

    /**
     * Looks the button up again on each call, so it needs the view to exist; requireView throws
     * otherwise. Enabled and clickable are always set to the same value.
     */
    private fun setSalvaBtn() {
        requireView().findViewById<Button>(R.id.btn_salva).isEnabled =
            isPasswordConfirmOK && isPasswordOK
        requireView().findViewById<Button>(R.id.btn_salva).isClickable =
            isPasswordConfirmOK && isPasswordOK
    }


    companion object {

        /**
         * Takes no arguments and sets no Bundle; the fragment reads no arguments in any of its
         * methods.
         */
        @JvmStatic
        fun newInstance() = NuovaPasswordFragment()
    }
}
