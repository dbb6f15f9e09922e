package it.rcs.de.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import it.rcs.de.R
import it.rcs.de.ui.menu.fragment.GestioneDispositiviFragment
import it.rcs.de.ui.menu.fragment.StatoAbbonamentoFragment

/**
 * On tablets, shows the subscription status ("open.abbonamento") or the devices page
 * ("open.gestionedispositivi"), named by the DIALOG_ACTION extra, as a popup over the app.
 */
class FragmentActivityDialog : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_dialog)
        if (savedInstanceState == null) {
            val page: Fragment? = when (intent.getStringExtra("DIALOG_ACTION")) {
                "open.abbonamento" -> StatoAbbonamentoFragment.newInstance()
                "open.gestionedispositivi" -> GestioneDispositiviFragment.newInstance()
                else -> null
            }
            if (page == null) finish()
            else supportFragmentManager.beginTransaction().add(R.id.fragment_dialog_container, page).commit()
        }
    }
}
