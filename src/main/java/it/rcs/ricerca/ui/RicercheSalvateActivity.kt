/*
 * Lists the user's saved searches and opens the results screen for the one tapped. onResume
 * reloads the list from SavedSearch and then re-registers the view model observer. The adapter is
 * built on the first non-null emission, and later emissions only hand it the fresh list; the
 * emitted value itself serves just as a signal. Each tap sends the search, a saved flag and its
 * index to RisultatiRicercaActivity. A confirmed delete removes that same index from both the
 * adapter and SavedSearch.
 */
package it.rcs.ricerca.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.ricerca.R
import it.rcs.ricerca.adapter.RicercheSalvateAdapter
import it.rcs.ricerca.model.SavedSearch
import it.rcs.ricerca.model.search.SearchRequestBody
import it.rcs.ricerca.viewmodel.RicercheSalvateViewModel
import it.rcs.utility.extensions.gone
import it.rcs.utility.extensions.negativeButton
import it.rcs.utility.extensions.positiveButton
import it.rcs.utility.extensions.recycleOnItemClicks
import it.rcs.utility.extensions.showAlertDialog
import it.rcs.utility.extensions.visible

class RicercheSalvateActivity : AppCompatActivity(), RicercheSalvateAdapter.OnDeleteListener {

    /**
     * Filled in onResume before any click can reach it; the click handler indexes into it by
     * adapter position.
     */
    private lateinit var searchedList: List<SearchRequestBody>
    private lateinit var recyclerView: RecyclerView
    private lateinit var ricercheSalvateViewModel: RicercheSalvateViewModel
    /**
     * Null until the first view model emission, so the adapter set in onCreate is null on a fresh
     * start.
     */
    var viewAdapter: RicercheSalvateAdapter? = null
    private lateinit var viewManager: RecyclerView.LayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_ricerche_salvate)
        ricercheSalvateViewModel = ViewModelProviders.of(this).get(RicercheSalvateViewModel::class.java)

        findViewById<TextView>(R.id.ab_title).text = getString(R.string.main_ricerca_ricerche_salvate_label)
        findViewById<ImageView>(R.id.image_chiudi).setOnClickListener {
            onBackPressed()
        }

        viewManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        recyclerView = findViewById<RecyclerView>(R.id.rv_rs).apply {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)

            // use a linear layout manager
            layoutManager = viewManager

            // specify an viewAdapter
            adapter = viewAdapter

        }
        recyclerView.recycleOnItemClicks { position, _ ->
            CallAnalytics.getInstance(applicationContext).callRicercheSalvateClickAnalytics(position.toString())
            onButtonPressed(searchedList[position], position)
        }


    }


    private fun setupViewModel() {

        showProgress()

        // Clearing first keeps repeated onResume calls from stacking observers that would each
        // rebuild the list.
        ricercheSalvateViewModel.searchResult.removeObservers(this)
        ricercheSalvateViewModel.searchResult.observe(this) { responseBody ->


            responseBody?.let {
                recyclerView.visibility = View.VISIBLE
                if (viewAdapter == null) {
                    viewAdapter = RicercheSalvateAdapter(
                        this,
                        searchedList, this)
                    recyclerView.adapter = viewAdapter
                } else {
                    viewAdapter!!.setSearchedArrayList(searchedList)
                }
            }

            // Runs even when the emission is null, so the spinner does not stay up, though the
            // list is refreshed only on non-null values.
            hideProgress()
        }

    }

    /**
     * A position of -1 tells the results screen the search is not tied to a saved entry; any other
     * value is used there to overwrite or remove that entry.
     */
    fun onButtonPressed(item: SearchRequestBody, position: Int = -1) {


        val resultIntent = Intent(this, RisultatiRicercaActivity::class.java)
        resultIntent.putExtra(ARG_PARAM2, item)
        resultIntent.putExtra(ARG_SAVED, true)
        resultIntent.putExtra(ARG_PARAM_POSITION, position)
        startActivity(resultIntent)
    }

    fun showProgress() {
        findViewById<RecyclerView>(R.id.rv_rs).gone()
        findViewById<View>(R.id.progressBar).visible()
    }

    fun hideProgress() {
        findViewById<RecyclerView>(R.id.rv_rs).visible()
        findViewById<View>(R.id.progressBar).gone()
    }

    override fun onResume() {
        super.onResume()
        searchedList = SavedSearch.getAllSavedSearch()
        setupViewModel()
    }

    override fun deleteItem(position: Int) {
        showAlertDialog {
            setMessage("Sicuro di voler eliminare questa ricerca?")
            // The positive button only closes the dialog. Removal runs from the negative button,
            // first in the adapter and then in storage at the same index, so both lists must be
            // ordered alike.
            positiveButton("Annulla")
            negativeButton("Rimuovi") {
                viewAdapter?.removeItem(position)
                SavedSearch.removeSearch(position)
            }
        }
    }
}
