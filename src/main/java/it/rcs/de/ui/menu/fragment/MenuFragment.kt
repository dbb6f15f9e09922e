package it.rcs.de.ui.menu.fragment

import androidx.fragment.app.Fragment

import it.rcs.de.MainActivity

/**
 * Base of the drawer pages with a back arrow: the arrow goes back to the parent drawer page.
 */
open class MenuFragment : Fragment() {

    fun onBackPressedClick() {
        (activity as MainActivity).onBackClick()
    }
}
