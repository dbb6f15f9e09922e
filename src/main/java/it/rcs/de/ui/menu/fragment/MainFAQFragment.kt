package it.rcs.de.ui.menu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import it.rcs.de.R

/**
 * Holds one FAQ page, chosen by the action it is made with, as its child: the FAQ pages close
 * through their parent, as a dialog on tablets or back in the drawer on phones.
 */
class MainFAQFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_main_faq, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated fragment gets its child back from the saved state.
        if (savedInstanceState == null) {
            val page: Fragment? = when (arguments?.getString(ACTION)) {
                "FAQ_ACTION_GESTIONE" -> FAQGestioneFragment.newInstance()
                "FAQ_ACTION_ABBONAMENTO" -> FAQAbbonamentoFragment.newInstance()
                "FAQ_ACTION_DATI_ACCESSO" -> FAQDatiAccessoFragment.newInstance()
                "FAQ_ACTION_PROBLEMI" -> FAQProblemiFragment.newInstance()
                else -> null
            }
            page?.let { childFragmentManager.beginTransaction().add(R.id.faq_container, it).commit() }
        }
    }

    companion object {
        private const val ACTION = "FAQ_ACTION"

        @JvmStatic
        fun newInstance(action: String) = MainFAQFragment().apply {
            arguments = Bundle().apply { putString(ACTION, action) }
        }
    }
}
