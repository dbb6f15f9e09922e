package it.rcs.de.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import it.rcs.de.R
import it.rcs.de.core.BasicActivity
import it.rcs.de.ui.viewmodel.DeviceStatusViewModel
import it.rcs.de.ui.viewmodel.RunaViewModel
import it.rcs.utility.extensions.addFragment
import it.rcs.utility.extensions.replaceFragment
import it.rcs.utility.extensions.switch
import java.util.regex.Pattern

/**
 * Restored or requested screens are chosen by action string, and fragment tags reuse those strings
 * so the visible screen survives recreation.
 */
class LoginActivity : BasicActivity(), LoginClickCallBack {

    /**
     * Pattern per la verifica della password
     */
    private val PASSWORD_PATTERN = "((?=.*\\d)(?=.*[a-z])(?=\\S+$).{8,50})"

    private lateinit var runaViewModel: RunaViewModel
    internal lateinit var statusViewModel: DeviceStatusViewModel

    /**
     * While null, back walks through the fragments. Once set, the next back finishes with this
     * value as the result code.
     */
    @set:JvmName("assignRESULT_TYPE") var RESULT_TYPE : Int? = null
    fun setRESULT_TYPE(value: Int?) { RESULT_TYPE = value }

    /**
     * Fragments reach the same back logic as the system back key.
     */
    override fun handleBackStack() {
        backStackFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Touching outside the window does not close the activity, so it only exits through back
        // handling.
        setFinishOnTouchOutside(false)

        runaViewModel = ViewModelProviders.of(this).get(RunaViewModel::class.java)
        statusViewModel = ViewModelProviders.of(this).get(DeviceStatusViewModel::class.java)

        //intercetto l'action richiesta (dall'intent o dallo stato salvato)
        val loginAction: String? = if (savedInstanceState == null) intent.getStringExtra(EXTRA_LOGIN_ACTION) else savedInstanceState.getString(
            EXTRA_LOGIN_ACTION)
        // The recovery actions stack the screens in order (login, recovery, sent), so back
        // retraces them one by one.
        when (loginAction) {
            ACTION_LOGIN_RECUPERA_PASS_DONE -> {
                this.addFragment(R.id.login_container, MainLoginFragment.newInstance(),
                    ACTION_LOGIN)
                this.replaceFragment(R.id.login_container, RecuperaPasswordFragment.newInstance(),
                    ACTION_LOGIN_RECUPERA_PASS)
                this.replaceFragment(R.id.login_container, RecuperaPasswordFragmentSend.newInstance(),
                    ACTION_LOGIN_RECUPERA_PASS_DONE)

            }

            ACTION_LOGIN_RECUPERA_PASS -> {
                this.addFragment(R.id.login_container, MainLoginFragment.newInstance(),
                    ACTION_LOGIN)
                this.replaceFragment(R.id.login_container, RecuperaPasswordFragment.newInstance(),
                    ACTION_LOGIN_RECUPERA_PASS)

            }

            ACTION_LOGIN_REGISTRATION -> {
                this.addFragment(R.id.login_container, RegistratiFragment.newInstance(),
                    ACTION_LOGIN_REGISTRATION)
            }

            else -> this.addFragment(R.id.login_container, MainLoginFragment.newInstance(),
                ACTION_LOGIN)
        }


    }

    override fun onBackPressed() {
        backStackFragment()
    }

    /**
     * Se premo back all'interno del finestra di login, devo tornare alla schermata di partenza (permessi),
     * altrimenti torno al fragment di login
     */
    private fun backStackFragment() {
        val returnIntent = Intent()
        RESULT_TYPE?.let {
            setResult(it, returnIntent)
            finish()
            overridePendingTransition(0, android.R.anim.fade_out)
        } ?: run {
            if (supportFragmentManager.backStackEntryCount > 1) {
                supportFragmentManager.popBackStack()
            } else {
                // This assumes at least one fragment is attached, because first() throws on an
                // empty list.
                if (this.supportFragmentManager.fragments.first() is MainLoginFragment) {
                    //termino e torno indietro
                    setResult(Activity.RESULT_CANCELED, returnIntent)
                    // An empty action matches no branch, so a later onCreate from this intent
                    // opens the main login.
                    intent.putExtra(EXTRA_LOGIN_ACTION, "")
                    finish()
                    overridePendingTransition(0, android.R.anim.fade_out)
                } else {
                    // This drops the top entry, then shows MainLoginFragment tagged
                    // CURRENT_STEP_LOGIN. That tag falls to the default branch on restore.
                    supportFragmentManager.popBackStackImmediate()
                    supportFragmentManager.switch(
                        R.id.login_container,
                        MainLoginFragment.newInstance(),
                        CURRENT_STEP_LOGIN,
                        false
                    )
                }
            }
        }
    }

    /**
     * Utilizzato per individuare che la password inserita abbia un formato corretto (password sicura)
     * @param password stringa contente la password da verificare
     * @return vero se la password è valida, falso altrimenti.
     */
    fun isPasswordValid(password: String): Boolean {
        val pattern = Pattern.compile(PASSWORD_PATTERN)
        val matcher = pattern.matcher(password)
        // The password must have a digit, a lowercase letter, no whitespace and 8-50 characters.
        // "abcdefg1" passes, "ABCDEFG1" fails.
        return matcher.matches()
    }

    /**
     * Utilizzato per verificare che l'email inserita non sia vuota e abbia un formato corretto
     * @param email campo contenente l'email da verificare
     * @param emailLayout layout su cui mostrare l'eventuale errore
     * @return vero se l'email è valida, falso altrimenti.
     */
    fun validateEmailFields(
        email: TextInputEditText,
        emailLayout: TextInputLayout
    ): Boolean {
        // A blank field gets the empty error rather than the format error.
        if (TextUtils.isEmpty(email.text.toString())) {
            emailLayout.error = resources.getString(R.string.login_email_empty_error)
        } else {
            if (Patterns.EMAIL_ADDRESS.matcher(email.text.toString()).matches()) {
                emailLayout.error = null   // No errors!
                return true
            } else {
                emailLayout.error = resources.getString(R.string.login_email_error)
            }
        }

        return false
    }


    override fun onSaveInstanceState(outState: Bundle) {
        val fragment = supportFragmentManager
                .findFragmentById(R.id.login_container)
        // A null tag, or one matching no action, restores to MainLoginFragment.
        outState.putString(EXTRA_LOGIN_ACTION, fragment?.tag)
        super.onSaveInstanceState(outState)
    }


}
