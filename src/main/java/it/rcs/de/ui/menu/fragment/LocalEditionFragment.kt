/*
 * Lists the local editions from the newsstands LiveData of NewsstandsViewModel, which is shared
 * with the activity. The editions of every newspaper of every newsstand are flattened into one
 * list. Only the first entry of each edition code is kept, and each is shown by its description,
 * or by its code when it has none. Each new value of the LiveData builds a new
 * MenuItemFilterAdapter over the whole list. The back arrow in the top bar goes back to the parent
 * drawer page through MenuFragment.
 */
package it.rcs.de.ui.menu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import it.rcs.de.MainActivity
import it.rcs.de.R
import it.rcs.de.ui.menu.adapter.MenuItemFilterAdapter
import it.rcs.de.ui.menu.model.MenuItemRecycler
import it.rcs.de.ui.viewmodel.NewsstandsViewModel

/**
 * The drawer page of the local editions: one switch per edition of the newsstands, at most two
 * chosen (MenuItemFilterAdapter keeps the choice in prefs.localEditionFilters).
 */
class LocalEditionFragment : MenuFragment() {

    /**
     * The host of this page. MainActivity implements it.
     */
    interface OnListFragmentInteractionListener

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_menu_local_edition, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both lookups go through the included top bar, so the ids are searched only inside it.
        view.findViewById<View>(R.id.topbar_child_menu).findViewById<TextView>(R.id.tv_topbar_title).text =
            resources.getString(R.string.menu_edizioni_locali)
        view.findViewById<View>(R.id.topbar_child_menu).findViewById<ImageView>(R.id.menu_return)
            .setOnClickListener { onBackPressedClick() }
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_local_edition)
        // The adapter is set later, only when the LiveData delivers a value.
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The newsstands the activity has loaded, shared through its view model.
        ViewModelProviders.of(requireActivity()).get(NewsstandsViewModel::class.java).newsstands
            .observe(viewLifecycleOwner) { resource ->
                val editions = resource?.data?.newsstand.orEmpty().filterNotNull()
                    .flatMap { it.newspapers.orEmpty() }
                    .flatMap { it.editions.orEmpty() }.filterNotNull()
                    .distinctBy { it.edition }
                    .map { MenuItemRecycler(it.description ?: it.edition, it.edition) }
                // A null resource or data gives an empty list, so the adapter is still set, with
                // no rows; the cast requires the host to be MainActivity.
                recyclerView.adapter = MenuItemFilterAdapter(editions, activity as MainActivity)
            }
    }

    companion object {
        @JvmStatic
        fun newInstance() = LocalEditionFragment()
    }
}
