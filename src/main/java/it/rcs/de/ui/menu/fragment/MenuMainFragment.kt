package it.rcs.de.ui.menu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.navigation.NavigationView

import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.database.model.Menus
import it.rcs.de.R
import it.rcs.de.core.myApplicationContext
import it.rcs.de.ui.menu.switchMenuSession

import java.util.Locale

/**
 * The first page of the drawer: the items of the server's "Main" menu, by priority, then the
 * account items, which switchMenuSession shows by session. A click hands the item's action and
 * name to the drawer.
 */
class MenuMainFragment : Fragment() {
    lateinit var navigation_view: NavigationView
    private var menuContent: Menus? = null
    /**
     * Set only by newInstance, as in the other drawer pages.
     */
    private lateinit var onClick: (String, String) -> Boolean

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        navigation_view = inflater.inflate(R.layout.fragment_menu_main, container, false) as NavigationView
        // Null keeps the menu icons in their own drawable colors.
        navigation_view.itemIconTintList = null
        menuContent = arguments?.getParcelable("menus")
        return navigation_view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val actions = HashMap<MenuItem, String>()
        menuContent?.menus?.firstOrNull { it?.name == "Main" }?.items?.sortedBy { it.priority ?: 0 }?.forEach {
            val menuItem = navigation_view.menu.add(0, 0, 0, it.name).setIcon(
                it.item_icon?.let { icon -> resources.getIdentifier(icon, "drawable", requireActivity().packageName) } ?: 0
            )
            it.action?.let { action -> actions[menuItem] = action }
        }
        navigation_view.setNavigationItemSelectedListener { item: MenuItem ->
            // The account items have no server action: theirs comes from the title.
            val action = actions[item] ?: ("open." + item.title.toString().replace("\\s".toRegex(), "")
                .lowercase(Locale.getDefault()))
            if (::onClick.isInitialized) onClick.invoke(action, item.title.toString()) else false
        }
        switchMenuSession(navigation_view)
        CallAnalytics.getInstance(myApplicationContext)
            .callTracciamentoPaginaGenericaAnalytics("Menu")
    }

    companion object {
        @JvmStatic
        fun newInstance(menuContent: Menus, function: (String, String) -> Boolean): MenuMainFragment {
            val fragment = MenuMainFragment()
            // A function cannot go into a Bundle, so it is kept on the instance.
            fragment.onClick = function
            fragment.arguments = Bundle().apply { putParcelable("menus", menuContent) }
            return fragment
        }
    }
}
