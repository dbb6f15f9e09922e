/*
 * Lists the saved searches kept by SavedSearch and opens one in RisultatiRicercaActivity when
 * tapped. onResume reloads the list from the store and calls setupViewModel, which observes the
 * view model's searchResult. On each non-null emission the adapter is created on first use, or is
 * handed the fresh list afterwards. Deleting a row, after confirmation, removes it from both the
 * adapter and the store at the same index, so the two lists must stay in the same order.
 */
package it.rcs.de.ui.ricerca

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.database.model.SavedSearch
import it.rcs.database.model.search.SearchRequestBody
import it.rcs.de.R
import it.rcs.de.ui.ricerca.adapter.RicercheSalvateAdapter
import it.rcs.de.ui.viewmodel.RicercheSalvateViewModel
import it.rcs.utility.extensions.gone
import it.rcs.utility.extensions.negativeButton
import it.rcs.utility.extensions.positiveButton
import it.rcs.utility.extensions.recycleOnItemClicks
import it.rcs.utility.extensions.showAlertDialog
import it.rcs.utility.extensions.visible


class RicercheSalvateActivity : AppCompatActivity(), RicercheSalvateAdapter.OnDeleteListener {
    /**
     * Called by the adapter. Removal runs only from the "Rimuovi" button, which is set as the
     * negative button, while "Annulla" just closes the dialog.
     */
    override fun deleteItem(position: Int) {
        showAlertDialog {
            setMessage("Sicuro di voler eliminare questa ricerca?")
            positiveButton("Annulla")
            negativeButton("Rimuovi") {
                viewAdapter?.removeItem(position)
                SavedSearch.removeSearch(position)
            }
        }
    }

    private var viewAdapter: RicercheSalvateAdapter? = null
    /**
     * Filled only in onResume when the store returns a list; the click handler reads it by adapter
     * position.
     */
    private lateinit var searchedList: MutableList<SearchRequestBody>
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var recyclerView: RecyclerView
    private lateinit var ricercheSalvateViewModel:RicercheSalvateViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_ricerche_salvate)

        ricercheSalvateViewModel = ViewModelProviders.of(this).get(RicercheSalvateViewModel::class.java)
        findViewById<TextView>(R.id.ab_title).text = getString(R.string.main_ricerca_ricerche_salvate_label)

        findViewById<ImageView>(R.id.image_chiudi).setOnClickListener { onBackPressed() }

        viewManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        recyclerView = findViewById<RecyclerView>(R.id.rv_rs).apply {
            setHasFixedSize(true)
            layoutManager = viewManager
            // viewAdapter is still null here; the adapter is attached in setupViewModel once the
            // view model emits.
            adapter = viewAdapter
        }


        recyclerView.recycleOnItemClicks { position, _ ->
            CallAnalytics.getInstance(applicationContext).callRicercheSalvateClickAnalytics("$position")
            // Passes the list index so the results screen can replace or remove this exact saved
            // entry.
            onButtonPressed(searchedList[position], position)
        }

    }

    private fun setupViewModel() {
        showProgress()
        // Removing earlier observers first keeps a single observer, since onResume calls this on
        // every return to the screen.
        ricercheSalvateViewModel.searchResult.removeObservers(this)
        ricercheSalvateViewModel.searchResult.observe(
            this,
            Observer {
                if (it != null) {
                    recyclerView.visibility = View.VISIBLE
                    val viewAdapter = viewAdapter
                    if (viewAdapter == null) {
                        this.viewAdapter = RicercheSalvateAdapter(this, searchedList, this)
                        recyclerView.adapter = this.viewAdapter
                    } else {
                        viewAdapter.searchedArrayList = searchedList
                    }
                }
                hideProgress()
            })
    }


    /**
     * The keys are ARG_PARAM2, ARG_SAVED and ARG_PARAM_POSITION, which RisultatiRicercaActivity
     * reads back. ARG_SAVED is always true from here, and position defaults to -1, meaning no
     * saved entry.
     */
    fun onButtonPressed(item: SearchRequestBody, position: Int=-1) {
        val intent = Intent(this, RisultatiRicercaActivity::class.java)
        intent.putExtra(ARG_PARAM2, item as Parcelable)
        intent.putExtra(ARG_SAVED, true)
        intent.putExtra(ARG_PARAM_POSITION, position)
        startActivity(intent)
    }

    fun showProgress(){
        findViewById<RecyclerView>(R.id.rv_rs).gone()
        findViewById<ProgressBar>(R.id.progressBar).visible()
    }

    fun hideProgress(){
        findViewById<RecyclerView>(R.id.rv_rs).visible()
        findViewById<ProgressBar>(R.id.progressBar).gone()
    }


    override fun onResume() {
        super.onResume()
        // Reloads on every resume so that saves, replacements or removals made in the results
        // screen show up on return.
        val allSavedSearch = SavedSearch.allSavedSearch
        if (allSavedSearch != null) {
            searchedList = allSavedSearch
            setupViewModel()
        }
    }

}
