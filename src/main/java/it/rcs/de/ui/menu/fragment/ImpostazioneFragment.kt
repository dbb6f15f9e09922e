/*
 * Builds a menu inside a NavigationView from a Menus parcel and turns each tapped item into an
 * action string passed to a callback. newInstance stores the callback on the instance and puts the
 * parcel in the arguments. onCreateView reads the parcel back and wires the header's back arrow.
 * onViewCreated installs the selection listener and adds the entries of the group named "General".
 * It also refreshes the list adapter and applies switchMenuSession. onResume shows the
 * nav_menu_accessibilita group each time the fragment resumes.
 */
package it.rcs.de.ui.menu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.ListView

import com.google.android.material.navigation.NavigationView

import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.database.model.Menus
import it.rcs.de.core.myApplicationContext
import it.rcs.de.ui.menu.switchMenuSession

import java.util.Locale

class ImpostazioneFragment : MenuFragment() {
    lateinit var impostazione_navigation_view: NavigationView
    private var menu: Menu? = null
    private var menuContent: Menus? = null
    /**
     * This is set only by newInstance. A fragment recreated by the system has no value here, and a
     * menu click then does nothing.
     */
    private lateinit var onClick: (String) -> Boolean
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val navigationView: NavigationView =
            inflater.inflate(it.rcs.de.R.layout.fragment_impostazione, container, false) as NavigationView
        navigationView.getHeaderView(0).findViewById<ImageView>(it.rcs.de.R.id.menu_return)
            .setOnClickListener { onBackPressedClick() }
        impostazione_navigation_view =
            navigationView.findViewById(it.rcs.de.R.id.impostazione_navigation_view)
        // With no tint list, the icons taken from the menu data are drawn in their own colours.
        impostazione_navigation_view.itemIconTintList = null
        val bundle: Bundle? = arguments
        // Read here so that onViewCreated can rely on it; onViewCreated needs a non-null value
        // with non-null menus.
        menuContent = bundle?.getParcelable("menus")
        return navigationView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Searches every group's items for one whose name equals the tapped title. When more than
        // one matches, the last match's action wins.
        impostazione_navigation_view.setNavigationItemSelectedListener { item: MenuItem ->
            val items = menuContent?.menus
            var itemMenu: String = ""
            if (menuContent != null && items != null) {
                items.forEach {
                    it?.items?.forEach {
                        if (it?.name?.equals(item.title.toString())!!) {
                            itemMenu = it!!.action!!
                        }
                    }
                }
            }
            // With no match, the action is built from the title: whitespace is removed and the
            // text is lowercased with the default locale. For example, a title "Dark Mode" becomes
            // "open.darkmode".
            if (itemMenu == "") {
                // Fall back to an action derived from the item title
                itemMenu = "open." + item.title.toString().replace("\\s".toRegex(), "")
                    .lowercase(Locale.getDefault())
            }
            // The listener returns the callback's result, which the NavigationView uses to decide
            // whether to mark the item as selected. With no callback, it returns false.
            if (::onClick.isInitialized) onClick.invoke(itemMenu) else false
        }
        menu = impostazione_navigation_view.menu
        // Only the "General" group is added. Each item gets that group's id as its group id, item
        // id 0 and order 0. Its icon is the drawable resource whose name is item_icon, and
        // getIdentifier gives 0 when there is none.
        menuContent!!.menus!!.forEach { dbMenu ->
            if (dbMenu?.name == "General") {
                dbMenu?.items!!.forEach {
                    menu!!.add(dbMenu!!.id!!, 0, 0, it!!.name).setIcon(
                        activity!!.resources.getIdentifier(
                            it.item_icon,
                            "drawable",
                            activity!!.packageName
                        )
                    )
                }
            }
        }
        // Every ListView child's wrapped adapter is notified, so the entries added above are
        // redrawn.
        val limit = impostazione_navigation_view.childCount
        for (i in 0 until limit) {
            val child = impostazione_navigation_view.getChildAt(i)
            if (child is ListView) {
                val hladapter = child.adapter as HeaderViewListAdapter
                val adapter = hladapter.wrappedAdapter as BaseAdapter
                adapter.notifyDataSetChanged()
            }
        }
        switchMenuSession(impostazione_navigation_view)
        CallAnalytics.getInstance(myApplicationContext)
            .callTracciamentoPaginaGenericaAnalytics("Impostazione")
    }

    /**
     * Runs on every resume, so the nav_menu_accessibilita group is shown again each time the
     * fragment comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        impostazione_navigation_view.menu
            .setGroupVisible(it.rcs.de.R.id.nav_menu_accessibilita, true)
    }

    companion object {
        @JvmStatic
        fun newInstance(menuContent: Menus, function: (String) -> Boolean): ImpostazioneFragment {
            val fragment = ImpostazioneFragment()
            val args = Bundle()
            fragment.onClick = function;
            args.putParcelable("menus", menuContent)
            fragment.arguments = args
            return fragment
        }
    }
}
