/*
 * Runs a login form against a remote service as a chain of callback steps. The login button builds
 * a request from the typed credentials and sends it to the login URL, which is captured from
 * observed LiveData. Each response comes back to this fragment through onSuccess or onError, and
 * data_request records which step is in flight. The steps run in order: login, user-data fetch, an
 * optional subscribe-and-update call, a device-status update, then finish. The host must be a
 * LoginActivity, because every step casts activity to it to reach its view models, progress bar
 * and result type.
 */
package it.rcs.de.ui.login

import android.app.Activity
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.de.R
import it.rcs.de.core.myApplicationContext
import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.restapi.data.runa.model.request.RunaRequestBody
import it.rcs.restapi.data.runa.model.request.StdAuth
import it.rcs.restapi.data.runa.model.request.UserTracking
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.extensions.alert
import it.rcs.utility.extensions.replaceFragment
import it.rcs.utility.view.AutoClearedValue

import timber.log.Timber

class MainLoginFragment : Fragment(), ClickCallBackInterface<String, String> {

    private lateinit var clickInterface: LoginClickCallBack
    /**
     * Holds the value onSuccess receives after login; the getdata step compares it to "5.3" to
     * decide whether the subscribe-and-update call runs.
     */
    private var needUpdate: String? = null
    /**
     * Step marker that routes the next onSuccess call. Each branch advances it before it issues
     * its request. For example, a login success sets "getdata"; "getdata" then sets
     * "subscribeupdate" when needUpdate is "5.3", or "finish" otherwise.
     */
    private var data_request: String = "login"
    private var email: TextInputEditText by AutoClearedValue<TextInputEditText>(this)
    private var emailLayout: TextInputLayout by AutoClearedValue<TextInputLayout>(this)
    private var password: TextInputEditText by AutoClearedValue<TextInputEditText>(this)
    private var passwordLayout: TextInputLayout by AutoClearedValue<TextInputLayout>(this)
    private var labelRegister: TextView by AutoClearedValue<TextView>(this)
    /**
     * Stays empty until the observer in onViewCreated receives a successful response that carries
     * a login link; a click before then sends the request with an empty URL.
     */
    private var loginUrl: String = ""

    override fun onSuccess(value: String?) {
        when(data_request) {
            "login" -> {
                val body = RunaRequestBody()
                // The !! throws if Params.getInstance() returns null, and the same holds in the
                // later steps and the click handler.
                body.providerId = Params.getInstance()!!.keyRuna
                body.applicationId = resources.getString(R.string.runa_application_id)
                body.sessionId = AppSession.getRunaUserResponse()?.sessionId
                needUpdate = value
                // Set before the call, so the user-data response is handled by the getdata branch;
                // if the stored response has no links, nothing further is requested.
                data_request = "getdata"
                AppSession.getRunaUserResponse()?.let { runaResponse ->
                    runaResponse.links?.let{ runaLink ->
                        (activity as LoginActivity).viewModel.makeRunaCall(runaLink.getUserData?.href!!, body, this@MainLoginFragment)
                    }
                }
            }
            "getdata" -> {
                if (needUpdate == "5.3") {
                    val body = RunaRequestBody()
                    body.providerId = Params.getInstance()!!.keyRuna
                    body.applicationId = resources.getString(R.string.runa_application_id)
                    body.sessionId = AppSession.getRunaUserResponse()?.sessionId
                    // The user object comes from the user-data response stored during the getdata
                    // step and is sent back in the subscribe-and-update request.
                    body.user = AppSession.getRunaUserDataResponse(activity as LoginActivity)?.user
                    body.userTracking = UserTracking((activity as LoginActivity).resources.getString(R.string.runa_tracking_channel))

                    data_request = "subscribeupdate"

                    AppSession.getRunaUserResponse()?.let { runaResponse ->
                        runaResponse.links?.let { runaLink ->
                            (activity as LoginActivity).viewModel.makeRunaCall(runaLink.subscribeAndUpdateUserData?.href!!, body, this@MainLoginFragment)
                        }
                    }
                }else{
                    // updateDeviceStatus receives this fragment as its callback, so its result
                    // arrives in the finish branch.
                    data_request = "finish"
                    (activity as LoginActivity).statusViewModel.updateDeviceStatus(this@MainLoginFragment)
                }
            }
            "subscribeupdate" -> {
                data_request = "finish"
                (activity as LoginActivity).statusViewModel.updateDeviceStatus(this@MainLoginFragment)
            }
            "finish" -> {
                (activity as LoginActivity).hideProgressBar()
                Timber.d("Success!")
                // Here value is the result of the device-status update: "532" sets
                // RESULT_CANCELED, and any other value, null included, sets RESULT_OK.
                if(value=="532"){
                    (activity as LoginActivity).setRESULT_TYPE(Activity.RESULT_CANCELED)
                }else{
                    (activity as LoginActivity).setRESULT_TYPE(Activity.RESULT_OK)
                }
                CallAnalytics.getInstance(myApplicationContext).callEventoLoginAnalytics("STANDARD")
                // clickInterface is assigned in onViewCreated, so this branch depends on the view
                // having been created first.
                clickInterface.handleBackStack()
            }


        }

    }



    override fun onError(value: String) {
        // Any failure restarts the chain, so the next click is handled by the login branch.
        data_request = "login"
        (activity as LoginActivity).hideProgressBar()
        if(value=="701"){
            (activity as LoginActivity).alert(activity?.resources?.getString(R.string.connection_error_title)!!, activity?.resources?.getString(R.string.connection_error_msg)!!)
        }else{
            // This device-binding error shows an alert and leaves the field errors untouched.
            if(value=="BINDING_LIMIT_EXCEEDED"){
                activity?.let {
                    it.alert(resources.getString(R.string.connection_error_title), resources.getString(R.string.error_device_bind))
                }
            }else {
                // A single space puts the email field into its error state without visible text,
                // while the message itself appears under the password field.
                emailLayout.error = " "
                passwordLayout.error = activity?.resources?.getString(R.string.login_error)
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.content_login_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigns the lateinit callback that the finish step uses; the same cast makes a
        // non-LoginActivity host fail here.
        clickInterface = activity as LoginActivity
        (activity as LoginActivity).setRESULT_TYPE(null)

        email = view.findViewById(R.id.email) as TextInputEditText
        emailLayout = view.findViewById(R.id.assistenza_numero_descr) as TextInputLayout
        password = view.findViewById(R.id.password) as TextInputEditText
        passwordLayout = view.findViewById(R.id.password_field_layout) as TextInputLayout
        labelRegister = view.findViewById(it.rcs.lalettura.R.id.login_label_register) as TextView
        // Clears any field errors left from an earlier attempt each time the view is created.
        resetValue()
        val btn = view.findViewById(R.id.btn_login) as Button
        val btn_chiudi = view.findViewById(R.id.login_label_chiudi) as TextView
        val btn_reset = view.findViewById(R.id.login_label_reset_pwd) as TextView

        btn_chiudi.paintFlags = btn_chiudi.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        btn_reset.paintFlags = btn_reset.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // Bolds the first occurrence of "REGISTRATI": if it starts at index i, the span covers i
        // up to i + 10, the length of the word.
        if (labelRegister.text.contains("REGISTRATI")) {
            val i = labelRegister.text.indexOf("REGISTRATI")
            val word = SpannableString(labelRegister.text)
            word.setSpan(StyleSpan(Typeface.BOLD), i, i + "REGISTRATI".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            labelRegister.setText(word)
        }


        (activity as LoginActivity).viewModel.getRunaLink().observe(viewLifecycleOwner, Observer {
            // Unsuccessful responses are ignored and loginUrl keeps its previous value; a
            // successful one is also saved to AppSession, which later steps read for the session
            // id and links.
            if(it.isSuccessful) {
                AppSession.saveRunaResponse(it.body())
                it.body()?.let { runaResponse ->
                    runaResponse.links?.let { runaLink ->
                        loginUrl = runaLink.login?.href!!
                    }
                }
            }
        })

        btn.setOnClickListener { _: View ->
            if ((activity as LoginActivity).validateEmailFields(email, emailLayout)) {
                val body = RunaRequestBody()
                body.providerId = Params.getInstance()!!.keyRuna
                body.applicationId = resources.getString(R.string.runa_application_id)
                body.stdAuth = StdAuth()
                body.stdAuth?.username = email.text.toString()
                body.stdAuth?.password = password.text.toString()
                // Reset here so the login response reaches the login branch even after an earlier
                // chain ended in finish.
                data_request = "login"
                (activity as LoginActivity).showProgressBar()
                (activity as LoginActivity).viewModel.makeRunaCall(loginUrl, body, this@MainLoginFragment)
            }


        }


        // Marks the result as cancelled before the back press, so the activity sees
        // RESULT_CANCELED rather than the null set at view creation.
        btn_chiudi.setOnClickListener {
            (activity as LoginActivity).setRESULT_TYPE(Activity.RESULT_CANCELED)
            (activity as LoginActivity).onBackPressed()
        }

        labelRegister.setOnClickListener {
            (activity as LoginActivity).replaceFragment(
                R.id.login_container,
                RegistratiFragment.newInstance(),
                "open.registrati"
            )
        }

        btn_reset.setOnClickListener {
            (activity as LoginActivity).replaceFragment(
                R.id.login_container,
                RecuperaPasswordFragment.newInstance(),
                "action.recuperapass"
            )
        }

        CallAnalytics.getInstance(myApplicationContext).callPagineProfiloAnalytics("login")

    }


    /**
     * Sets both error fields to null, hiding any messages that onError put there.
     */
    private fun resetValue() {
        emailLayout.error = null
        passwordLayout.error = null
    }

    companion object {
        @JvmStatic
        fun newInstance(): MainLoginFragment {
            // Builds the fragment with an arguments bundle whose "loginaction" key is set to
            // "action.login".
            return MainLoginFragment().apply {
                arguments = Bundle().apply {
                    putString("loginaction", "action.login")
                }
            }
        }
    }
}
