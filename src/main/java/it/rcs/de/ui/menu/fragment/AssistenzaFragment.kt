/*
 * Shows the assistance menu as a NavigationView and turns each tapped item into an "open.<key>"
 * command for a callback supplied at creation. onCreateView inflates the layout, wires the
 * header's return icon to onBackPressedClick and keeps the navigation view in a field.
 * onViewCreated then installs the item listener, refreshes the menu list and logs a page view. The
 * callback is set only through newInstance, so an instance built any other way answers every tap
 * with false.
 */
package it.rcs.de.ui.menu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.ListView
import com.google.android.material.navigation.NavigationView
import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.de.R
import it.rcs.de.core.myApplicationContext
import java.util.Locale

class AssistenzaFragment : MenuFragment() {
    private lateinit var assistenza_navigation_view: NavigationView
    private lateinit var onClick: (type: String) -> Boolean

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_assistenza, container, false)
        (view as NavigationView)
            .getHeaderView(0)
            .findViewById<ImageView>(R.id.menu_return)
            .setOnClickListener { onBackPressedClick() }

        assistenza_navigation_view = view.findViewById(R.id.assistenza_navigation_view)
        // A null tint list leaves each menu icon in its own drawable colors instead of tinting it.
        assistenza_navigation_view.itemIconTintList = null
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The key is the item title with all whitespace removed, lowercased in the default locale;
        // for example "Chiama Servizio" becomes "open.chiamaservizio".
        assistenza_navigation_view.setNavigationItemSelectedListener { menuItem ->
            val keyCode = menuItem.title.toString()
                .replace("\\s".toRegex(), "")
                .lowercase(Locale.getDefault())
            // Returning false leaves the item unselected when no callback was provided.
            if (!::onClick.isInitialized) return@setNavigationItemSelectedListener false
            return@setNavigationItemSelectedListener onClick.invoke("open.$keyCode")
        }
        // Refresh the menu list inside the navigation view
        (0 until assistenza_navigation_view.childCount).forEach {
            // Each ListView child is cast so that its adapter is a HeaderViewListAdapter wrapping
            // a BaseAdapter. Either cast throws if the adapter has another type.
            assistenza_navigation_view.getChildAt(it).takeIf { it is ListView }?.apply {
                ((this as ListView).adapter as HeaderViewListAdapter).wrappedAdapter.let {
                    ((it) as BaseAdapter).notifyDataSetChanged()
                }
            }
        }
        CallAnalytics.getInstance(myApplicationContext)
            .callTracciamentoPaginaGenericaAnalytics("Assistenza")
    }

    companion object {

        @JvmStatic
        fun newInstance(function: (type: String) -> Boolean) =
            AssistenzaFragment().apply {
                onClick = function
                arguments = Bundle().apply {
                }
            }
    }
}
