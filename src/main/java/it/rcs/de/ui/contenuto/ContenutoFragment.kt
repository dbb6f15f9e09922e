/*
 * Builds a paged grid of contents from an index of years and months. refreshContent fetches the
 * index and sorts it by order, highest first. It then starts from the last month of the first
 * year. Each month's URL goes to ContenutiViewModel, whose contenuti LiveData delivers items that
 * are appended to the grid. selectedYearIndex and selectedMonthIndex are the cursor into
 * listIndexData; loadMoreContent moves it one month back, skipping months without a URL. The
 * scroll listener calls it at the end of the grid, and so does a list still too short after a
 * load.
 */
package it.rcs.de.ui.contenuto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.rcs.database.model.ContentItem
import it.rcs.database.model.ContenutoArchiveYear
import it.rcs.de.MainActivity
import it.rcs.de.R
import it.rcs.de.ui.viewmodel.ContenutiViewModel
import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.extensions.Status
import it.rcs.utility.extensions.recycleOnItemClicks
import it.rcs.utility.recyclerview.OnLoadMoreListener
import it.rcs.utility.recyclerview.RecyclerViewLoadMoreScroll
import it.rcs.utility.view.AutoClearedValue

/**
 * The daily themes tab: the contents of each month of the index, newest first, in a grid whose
 * first item is the large header. Earlier months are appended as the grid is scrolled to its end.
 */
class ContenutoFragment : Fragment() {

    /**
     * Taken from the activity's store in onViewCreated; refreshContent returns at once while it is
     * still unset.
     */
    private lateinit var contenutiViewModel: ContenutiViewModel
    /**
     * Null until the first index arrives, and loadMoreContent does nothing while it is null.
     */
    private var listIndexData: List<ContenutoArchiveYear>? = null

    /**
     * Cursor into listIndexData and that year's months; a month of -1, set for a year without
     * months, gives currentMonthUrl null.
     */
    private var selectedYearIndex = 0
    private var selectedMonthIndex = 0

    /**
     * Compared with itemsCells.size after each success; example: a first month of 5 items makes
     * the next month load at once.
     */
    private val MIN_LOADED_CONTENTS = 8

    private var mainView: View by AutoClearedValue(this)

    lateinit var scrollListener: RecyclerViewLoadMoreScroll
    lateinit var adapterGrid: ContenutoGridRVAdapter
    /**
     * Handed to the adapter; refreshContent clears it and hands it again to empty the grid.
     */
    private val itemsCells = ArrayList<ContentItem?>()

    companion object {
        @JvmStatic
        fun newInstance(): ContenutoFragment {
            return ContenutoFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_contenuto, container, false)
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contenutiViewModel = ViewModelProviders.of(requireActivity()).get(ContenutiViewModel::class.java)

        val recyclerView = view.findViewById<RecyclerView>(R.id.contenuto_giorno_recycler)
        adapterGrid = ContenutoGridRVAdapter()
        adapterGrid.setItemsCells(itemsCells)
        recyclerView.adapter = adapterGrid

        // The header and the loading row take the whole row, the other items one cell each
        val columns = if (Params.getInstance()!!.isTablet) 3 else 2
        val layoutManager = GridLayoutManager(requireContext(), columns)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Example on a phone: items take 1 of 2 spans, two per row. The type is asked per
            // position, so spans follow what the adapter holds at layout time.
            override fun getSpanSize(position: Int): Int =
                if (adapterGrid.getItemViewType(position) == VIEW_TYPE_ITEM) 1 else columns
        }
        recyclerView.layoutManager = layoutManager

        // A null item is ignored, and the cast requires the host to be MainActivity.
        recyclerView.recycleOnItemClicks { position, _ ->
            adapterGrid.getItemAtPosition(position)?.let {
                (activity as MainActivity).openContenuto(it.contentUrlZip)
            }
        }

        // Each success or error answer calls setLoaded on it and removes the loading row that
        // loadMoreContent added.
        scrollListener = RecyclerViewLoadMoreScroll(layoutManager)
        scrollListener.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                loadMoreContent()
            }
        })
        recyclerView.addOnScrollListener(scrollListener)

        setupViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Each resume clears the grid and reloads the index, so the tab starts again from the
        // first month.
        refreshContent()
    }

    private fun setupViewModel() {
        // Bound to viewLifecycleOwner; the answers for every month requested arrive through this
        // one LiveData.
        contenutiViewModel.contenuti.observe(viewLifecycleOwner, Observer { response ->
            when (response.status) {
                Status.SUCCESS -> {
                    scrollListener.setLoaded()
                    adapterGrid.removeLoadingView()
                    val loaded = ArrayList<ContentItem>()
                    // Only the contents of the first block of the showcase are used; null items
                    // are dropped.
                    response.data?.vetrina?.blocco?.firstOrNull()?.content?.forEach { contentItem ->
                        contentItem?.let { loaded.add(it) }
                    }
                    adapterGrid.addData(loaded)
                    // Too few items to scroll: the next month is asked for at once
                    if (itemsCells.size < MIN_LOADED_CONTENTS) loadMoreContent()
                }
                Status.ERROR -> {
                    scrollListener.setLoaded()
                    adapterGrid.removeLoadingView()
                }
                else -> {
                }
            }
        })
    }

    /**
     * Starts again from the last month of the newest year of the index.
     */
    fun refreshContent() {
        if (!this::contenutiViewModel.isInitialized) return
        itemsCells.clear()
        adapterGrid.setItemsCells(itemsCells)
        // onError does nothing, so the grid stays empty as cleared above.
        contenutiViewModel.getContenutiArchive(AppSession.urlContentsIndex, object : ClickCallBackInterface<String?, List<ContenutoArchiveYear>> {
            override fun onSuccess(value: List<ContenutoArchiveYear>?) {
                // Example: orders 1, 2, 3 become 3, 2, 1, so index 0 is the year with the highest
                // order.
                listIndexData = value?.sortedBy { it.order }?.reversed()
                if (listIndexData.isNullOrEmpty()) return
                selectedYearIndex = 0
                // A year with a null or empty month list gives -1 here, and so no URL.
                selectedMonthIndex = listIndexData!![0].months?.lastIndex ?: -1
                // Without a URL at that month, loadMoreContent steps back until it finds one or
                // the index ends.
                if (currentMonthUrl() == null) loadMoreContent() else loadCurrentMonthContent()
            }

            override fun onError(value: String?) {
            }
        })
    }

    /**
     * The month before the one shown last, in the year before once a year's first month is done.
     */
    private fun loadMoreContent() {
        val index = listIndexData ?: return
        // Example: year 0 at month 0 moves to year 1 at its last month; at the last year's month 0
        // it returns without adding a loading row.
        if (selectedMonthIndex > 0) {
            selectedMonthIndex -= 1
        } else if (selectedYearIndex < index.lastIndex) {
            selectedYearIndex += 1
            selectedMonthIndex = index[selectedYearIndex].months?.lastIndex ?: -1
        } else {
            return
        }
        // Recursion moves the cursor one step back each time, so it ends at the last year's first
        // month at the latest.
        if (currentMonthUrl() == null) {
            loadMoreContent()
            return
        }
        // The loading row is added only when a request actually goes out.
        adapterGrid.addLoadingView()
        loadCurrentMonthContent()
    }

    private fun currentMonthUrl() = listIndexData?.getOrNull(selectedYearIndex)?.months?.getOrNull(selectedMonthIndex)?.url

    private fun loadCurrentMonthContent() {
        currentMonthUrl()?.let {
            contenutiViewModel.refreshesContenuti(it)
        }
    }
}
