/*
 * A confirmation screen shown after the reset request succeeds; it sends no requests of its own.
 * As on the recovery screen, it bolds "LOGIN" in the return label. Both the back arrow and the
 * label set the activity's result type to 0 and then ask the activity to handle the back stack.
 */
package it.rcs.de.ui.login

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import it.rcs.de.R
import it.rcs.utility.view.AutoClearedValue

class RecuperaPasswordFragmentSend : Fragment() {

    private var backArrow by AutoClearedValue<ImageView>(this)
    private var tornaLogin by AutoClearedValue<TextView>(this)


    private lateinit var clickInterface: LoginClickCallBack

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.content_login_recupera_password_send, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        clickInterface = activity as LoginActivity
        backArrow = view.findViewById(R.id.assistenza_chiama_header)
        tornaLogin = view.findViewById(R.id.login_label_torna)

        // Show the "LOGIN" word of the label in bold
        if (tornaLogin.text.contains("LOGIN")) {
            val indexOfLogin = tornaLogin.text.indexOf("LOGIN")
            val spannable = SpannableString(tornaLogin.text)
            // The span covers five characters, starting at the first "LOGIN", which is the length
            // of that word.
            spannable.setSpan(StyleSpan(Typeface.BOLD), indexOfLogin, indexOfLogin + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tornaLogin.text = spannable
        }


        // Here the result type is set to 0, while the input screen sets it to null, so the
        // activity can tell whether the user left before or after sending the request.
        backArrow.setOnClickListener {
            (activity as LoginActivity).setRESULT_TYPE(0)
            clickInterface.handleBackStack()
        }

        tornaLogin.setOnClickListener {
            (activity as LoginActivity).setRESULT_TYPE(0)
            clickInterface.handleBackStack()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): RecuperaPasswordFragmentSend {
            return RecuperaPasswordFragmentSend().apply {
                arguments = Bundle().apply {
                    // The "loginaction" argument tags this screen as the completed recovery step.
                    putString("loginaction", "action.recuperapassdone")
                }
            }
        }
    }
}
