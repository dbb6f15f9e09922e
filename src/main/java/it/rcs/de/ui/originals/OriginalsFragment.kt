/*
 * Shows a paged grid of originals content that the user browses by year and month, with a year
 * selector and a month selector above the grid. An archive index of years is fetched first, and
 * each year holds months with a content URL. loadCurrentMonthContent then asks the activity-scoped
 * OriginalsViewModel for one month, and the contenuti observer either fills the grid or appends to
 * it. Reaching the end of the list, or getting fewer than MIN_LOADED_CONTENTS items, steps
 * selectedMonthIndex down and, without a year filter, moves on to the next year. filterYearON and
 * filterMonthON decide how each resume reloads and whether paging may continue.
 */
package it.rcs.de.ui.originals

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.rcs.database.model.ContentItem
import it.rcs.database.model.ContenutoArchiveYear
import it.rcs.de.MainActivity
import it.rcs.de.R
import it.rcs.de.ui.adapter.RecyclerGenericAdapter
import it.rcs.de.ui.adapter.ViewHolderFactory
import it.rcs.de.ui.contenuto.ContenutoDetailActivity
import it.rcs.de.ui.viewmodel.OriginalsViewModel
import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.restapi.data.repository.SavedZipEtag
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.Utility
import it.rcs.utility.extensions.Status
import it.rcs.utility.extensions.alert
import it.rcs.utility.extensions.gone
import it.rcs.utility.extensions.invisible
import it.rcs.utility.extensions.recycleOnItemClicks
import it.rcs.utility.extensions.visible
import it.rcs.utility.recyclerview.OnLoadMoreListener
import it.rcs.utility.recyclerview.RecyclerViewLoadMoreScroll
import it.rcs.utility.view.AutoClearedValue

class OriginalsFragment : Fragment() {

    private lateinit var originalsViewModel: OriginalsViewModel
    /**
     * Archive index sorted by descending order, so index 0 is the year with the highest order;
     * selectedYearIndex and selectedMonthIndex point into it and into that year's months list.
     */
    private var listIndexData: List<ContenutoArchiveYear>? = null

    /**
     * Set while the user has picked a month or a year; refreshContent and the paging steps branch
     * on these two flags.
     */
    private var filterMonthON = false
    private var filterYearON = false

    /**
     * Paging counts selectedMonthIndex down towards 0, starting from the last index of the
     * selected year's months list.
     */
    private var selectedMonthIndex = 0
    private var selectedYearIndex = 0

    private var viewAdapterYearSelector: RecyclerGenericAdapter<Any, Any>? = null
    private var viewAdapterMonthSelector: RecyclerGenericAdapter<Any, Any>? = null

    lateinit var scrollListener: RecyclerViewLoadMoreScroll

    /**
     * Threshold of grid items below which a successful load at once requests another month, so a
     * sparse month still fills the grid.
     */
    private val MIN_LOADED_CONTENTS = 8
    /**
     * While false, loadNextMonth does nothing; a single picked month sets it false so that the
     * grid shows only that month, and resetContentList turns it back on.
     */
    private var appendData = true

    private var mainView: View by AutoClearedValue(this)

    lateinit var mLayoutManager: RecyclerView.LayoutManager
    lateinit var adapterGrid: OriginalsGridRVAdapter
    /**
     * Items of the first page, handed to the adapter; later pages are collected in
     * loadMoreItemsCells and passed to adapterGrid.addData.
     */
    private val itemsCells = ArrayList<ContentItem?>()

    private var loadMoreItemsCells = ArrayList<ContentItem>()

    companion object {
        @JvmStatic
        fun newInstance(): OriginalsFragment {
            return OriginalsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_originals, container, false)
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the hosting activity, so it is shared with that activity;
        // without an activity the fragment throws.
        activity?.let {
            ViewModelProviders.of(it).get(OriginalsViewModel::class.java).let {
                originalsViewModel = it
            }
        } ?: throw Exception("Invalid Activity")
        // Order matters: the span lookup reads adapterGrid, the scroll listener needs
        // mLayoutManager, and the observer uses both scrollListener and adapterGrid, so
        // setupViewModel comes last.
        initYearSelectorRecycler()
        initMonthSelectorRecycler()
        setAdapter()
        setRVLayoutManager()
        setRVScrollListener()
        setupViewModel()
    }

    //Recycler Year Selector
    private fun initYearSelectorRecycler() {
        // Both selectors use the same item layout and receive plain label strings as items.
        viewAdapterYearSelector = object : RecyclerGenericAdapter<Any, Any>() {
            override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
                return ViewHolderFactory.create(view, viewType)
            }
            override fun getLayoutId(position: Int, obj: Any): Int {
                return R.layout.item_recycler_fragment_contenuto_index_top
            }
        }

        this.requireView().findViewById<RecyclerView>(R.id.originals_index_years_rv).setHasFixedSize(true)
        this.requireView().findViewById<RecyclerView>(R.id.originals_index_years_rv).adapter = viewAdapterYearSelector

        // Year labels are listed in listIndexData order, so the tapped position is used directly
        // as the year index.
        this.requireView().findViewById<RecyclerView>(R.id.originals_index_years_rv).recycleOnItemClicks { position, _ ->
            selectedYearIndex = position
            filterYearON = true
            didSelectYear()
        }
    }

    //Recycler Month Selector
    private fun initMonthSelectorRecycler() {
        viewAdapterMonthSelector = object : RecyclerGenericAdapter<Any, Any>() {
            override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
                return ViewHolderFactory.create(view, viewType)
            }
            override fun getLayoutId(position: Int, obj: Any): Int {
                return R.layout.item_recycler_fragment_contenuto_index_top
            }
        }

        this.requireView().findViewById<RecyclerView>(R.id.originals_index_months_rv).setHasFixedSize(true)
        this.requireView().findViewById<RecyclerView>(R.id.originals_index_months_rv).adapter = viewAdapterMonthSelector

        this.requireView().findViewById<RecyclerView>(R.id.originals_index_months_rv).recycleOnItemClicks { position, _ ->
            selectedMonthIndex = viewAdapterMonthSelector!!.listItems.lastIndex - position
            filterMonthON = true
            didSelectMonth()
            // Scrolls the grid back to its top, because the picked month replaces the previous
            // content.
            this.requireView().findViewById<RecyclerView>(R.id.originals_giorno_recycler).scrollToPosition(0)
        }
    }

    //Recycler Content Grid
    private fun setAdapter() {
        adapterGrid = OriginalsGridRVAdapter()
        adapterGrid.setItemsCells(itemsCells)
        this.requireView().findViewById<RecyclerView>(R.id.originals_giorno_recycler).adapter = adapterGrid

        // Opens the zip URL of the tapped item; the !! throws if the item or its URL is null.
        this.requireView().findViewById<RecyclerView>(R.id.originals_giorno_recycler).recycleOnItemClicks { position, _ ->
            openDetail(itemsCells[position]?.contentUrlZip!!)
        }
    }

    private fun setRVLayoutManager() {
        // Three columns on tablet and two on phone; the span sizes below use the same counts.
        mLayoutManager = GridLayoutManager(requireContext(), if (Params.getInstance()!!.isTablet) 3 else 2)
        this.requireView().findViewById<RecyclerView>(R.id.originals_giorno_recycler).layoutManager = mLayoutManager
        this.requireView().findViewById<RecyclerView>(R.id.originals_giorno_recycler).setHasFixedSize(true)
        (mLayoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Loading and header rows span the full row (3 columns on tablet, 2 on phone). An
                // item takes a single cell.
                return when (adapterGrid.getItemViewType(position)) {
                    VIEW_TYPE_LOADING -> if (Params.getInstance()!!.isTablet) 3 else 2
                    VIEW_TYPE_HEADER -> if (Params.getInstance()!!.isTablet) 3 else 2
                    VIEW_TYPE_ITEM -> 1
                    else -> -1
                }
            }
        }
    }

    //Scroll listener, muove a mesi precedenti
    private fun setRVScrollListener() {
        scrollListener = RecyclerViewLoadMoreScroll(mLayoutManager as GridLayoutManager)
        // The observer calls setLoaded on every success or error response, after which this
        // callback can run loadMoreContent again.
        scrollListener.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                loadMoreContent()
            }
        })
        this.requireView().findViewById<RecyclerView>(R.id.originals_giorno_recycler).addOnScrollListener(scrollListener)
    }

    //Quando si raggiunge il fondo della lista appende i dati nella griglia
    private fun loadMoreContent() {
        // Does nothing until the index has been loaded.
        listIndexData?.let {
            // Senza filtro anno, esauriti i mesi dell'anno corrente passa all'anno successivo della lista
            if (filterYearON == false && selectedMonthIndex == 0 && selectedYearIndex < it.lastIndex) {
                // Example: with years A and B (lastIndex 1), reaching month 0 of A moves to B at
                // its last month index; at month 0 of B the else branch runs, and loadNextMonth
                // stops because the index is 0.
                selectedYearIndex += 1
                selectedMonthIndex = it[selectedYearIndex].months?.lastIndex!!
                loadCurrentMonthContent()
            } else {
                loadNextMonth()
            }
        }
    }

    private fun loadNextMonth() {
        // Stops at month 0 and while appendData is false; the loading row stays until the observer
        // removes it on success or on error.
        if (appendData == true && selectedMonthIndex > 0) {
            adapterGrid.addLoadingView()
            selectedMonthIndex -= 1
            loadCurrentMonthContent()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the grid on every resume, keeping the active filters.
        refreshContent()
    }

    private fun appendMoreData() {
        // Replaces the loading row with the page just received.
        adapterGrid.removeLoadingView()
        adapterGrid.addData(loadMoreItemsCells)
    }

    private fun setupViewModel() {
        originalsViewModel.contenuti.observe(viewLifecycleOwner, Observer { response ->
            when (response.status) {
                Status.SUCCESS -> {
                    // Ends the scroll listener's pending load and drops any loading row before the
                    // data is handled.
                    scrollListener.setLoaded()
                    adapterGrid.removeLoadingView()
                    // Only the first block of the vetrina is read and null items are skipped; an
                    // empty or missing block list leaves the grid unchanged.
                    response.data?.vetrina?.blocco?.takeIf { it.isNotEmpty() }?.let {
                        // An empty list means a reset has just happened, so this response is the
                        // first page; otherwise it is a further page that gets appended.
                        if (itemsCells.isEmpty()) {
                            it.first()?.content?.iterator()?.forEach { contentItem ->
                                contentItem?.let {
                                    itemsCells.add(contentItem)
                                }
                            }
                            adapterGrid.setItemsCells(itemsCells)
                        } else {
                            loadMoreItemsCells = ArrayList()

                            it.first()?.content?.iterator()?.forEach { contentItem ->
                                contentItem?.let {
                                    loadMoreItemsCells.add(contentItem)
                                }
                            }
                            appendMoreData()
                        }
                        // With fewer than 8 items in itemsCells the next month is requested at
                        // once: with a year filter loadNextMonth stays inside that year, otherwise
                        // loadMoreContent may move into the next year.
                        if (itemsCells.size < MIN_LOADED_CONTENTS) {
                            if (filterYearON) {
                                loadNextMonth()
                            } else {
                                loadMoreContent()
                            }
                        }
                    }
                }
                // On failure only the loading state is cleared; no retry is made here.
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
     * Clears the grid, then reloads by the active filter: a picked month reloads alone with paging
     * off, a picked year rebuilds its month selector, and with no filter the index is fetched
     * again starting from its first year.
     */
    fun refreshContent() {
        resetContentList()
        when {
            filterMonthON -> {
                appendData = false
                loadCurrentMonthContent()
            }
            filterYearON -> {
                didSelectYear()
            }
            else -> {
                selectedMonthIndex = 0
                selectedYearIndex = 0
                loadContentIndex()
            }
        }
    }

    private fun loadContentIndex() {
        // Skips the request while the view model is not yet assigned.
        if (this::originalsViewModel.isInitialized) {
            originalsViewModel.getOriginalsArchive(AppSession.urlOriginalsIndex, object : ClickCallBackInterface<Any?, Any?> {
                override fun onSuccess(`object`: Any?) {
                    (`object` as List<ContenutoArchiveYear>?)?.let {
                        // Example: orders 1, 3, 2 become 3, 2, 1, which is also the order of the
                        // year labels set below.
                        listIndexData = it.sortedBy { it.order }.reversed()
                    }
                    if (`object` != null) {
                        viewAdapterYearSelector?.let { adapter ->
                            val yearLabelList: MutableList<Any> = listIndexData!!.map { it.label!! }.toMutableList()
                            adapter.listItems = yearLabelList
                        }
                        // A picked month keeps its index; otherwise loading starts from the last
                        // entry of the selected year's months.
                        if (filterMonthON == false) {
                            selectedMonthIndex = listIndexData!![selectedYearIndex].months?.lastIndex!!
                        }
                        loadCurrentMonthContent()
                    }
                }
                override fun onError(`object`: Any?) {
                    // Only an alert is shown, and the cleared grid stays empty until the next
                    // refresh.
                    activity?.let {
                        it.alert(
                            it.resources.getString(R.string.connection_error_title),
                            it.resources.getString(R.string.connection_error_msg)
                        )
                    }
                }
            })
        }
    }

    private fun loadCurrentMonthContent() {
        // Results arrive through the contenuti observer; the !! throws if the index is missing or
        // the month has no URL.
        originalsViewModel.refreshesOriginals(listIndexData!![selectedYearIndex].months?.get(selectedMonthIndex)?.url!!)
    }

    //Selettore anni
    private fun showYearsSelector() {
        this.requireView().findViewById<LinearLayout>(R.id.originals_index_container_months).invisible()
        this.requireView().findViewById<LinearLayout>(R.id.originals_index_container_years).visible()
    }

    //Seleziona anno e mostra selettore mesi
    private fun didSelectYear() {
        // Shows the chosen year and wires the year button to drop both filters, then swaps in the
        // month selector and loads from the year's last month.
        this.requireView().findViewById<TextView>(R.id.index_selected_year).text = listIndexData!![selectedYearIndex].label

        // Returns to the unfiltered view from the first year, without fetching the index again.
        this.requireView().findViewById<ConstraintLayout>(R.id.btn_selector_year).setOnClickListener {
            filterYearON = false
            showYearsSelector()
            selectedYearIndex = 0
            selectedMonthIndex = listIndexData!![selectedYearIndex].months?.lastIndex!!
            filterMonthON = false
            resetContentList()
            loadCurrentMonthContent()
        }

        this.requireView().findViewById<ConstraintLayout>(R.id.btn_selector_month).gone()
        this.requireView().findViewById<RecyclerView>(R.id.originals_index_months_rv).visible()

        this.requireView().findViewById<LinearLayout>(R.id.originals_index_container_years).invisible()
        this.requireView().findViewById<LinearLayout>(R.id.originals_index_container_months).visible()

        viewAdapterMonthSelector?.let {
            // Labels are reversed so that the month at lastIndex is listed first; the month click
            // handler mirrors positions back.
            val mLabelList: MutableList<Any>? = listIndexData!![selectedYearIndex].months?.map { it.label!! }?.reversed()?.toMutableList()
            it.listItems = mLabelList!!
        }

        // appendData stays true after the reset below, so scrolling pages back through the earlier
        // months of this year.
        selectedMonthIndex = listIndexData!![selectedYearIndex].months?.lastIndex!!
        resetContentList()
        loadCurrentMonthContent()
    }

    //Seleziona mese e mostra contenuto
    private fun didSelectMonth() {
        // Picking a month hides the month list behind a button labelled with that month, clears
        // the grid and loads only that month.
        this.requireView().findViewById<TextView>(R.id.index_selected_month).text = listIndexData!![selectedYearIndex].months?.get(selectedMonthIndex)?.label

        this.requireView().findViewById<ConstraintLayout>(R.id.btn_selector_month).setOnClickListener {
            filterMonthON = false
            this.requireView().findViewById<ConstraintLayout>(R.id.btn_selector_month).gone()
            this.requireView().findViewById<RecyclerView>(R.id.originals_index_months_rv).visible()
            // Going back to the month list clears the month choice and restarts from the year's
            // last month.
            didSelectYear()
        }

        this.requireView().findViewById<ConstraintLayout>(R.id.btn_selector_month).visible()
        this.requireView().findViewById<RecyclerView>(R.id.originals_index_months_rv).invisible()

        resetContentList()
        // Set after resetContentList, which turns it back on, so that no further months are
        // appended.
        appendData = false
        loadCurrentMonthContent()
    }

    private fun resetContentList() {
        itemsCells.clear()
        loadMoreItemsCells.clear()
        adapterGrid.removeLoadingView()
        adapterGrid.notifyDataSetChanged()
        // Paging is on again by default; callers that want a single month turn it off afterwards.
        appendData = true
    }

    //sistema di gestione per non mostrare gli originals se l'utente non ha un abbonamento attivo
    private fun openDetail(urlContent: String) {
        val contentData = AppSession.deviceStatusResponse

        // The guessed file name is the key looked up in the saved zip etags, so content already
        // stored can be opened while offline.
        val contentFileNameZip = URLUtil.guessFileName(urlContent, null, "application/zip")

        // Offline, the content opens only when an etag is stored for this file name; otherwise an
        // alert is shown and nothing opens.
        if (!Utility.isConnected(requireActivity()) && SavedZipEtag.etag?.containsKey(contentFileNameZip) != true) {
            activity?.alert(
                activity?.resources?.getString(R.string.connection_error_title)!!,
                activity?.resources?.getString(R.string.connection_error_msg)!!
            )
            return
        }

        // With no device status or an empty subscription list the paywall opens instead; a null
        // subscribedList throws here.
        if (contentData == null || contentData.subscribedList!!.isEmpty()) {
            (activity as MainActivity).openPaywall()
            return
        } else {
            // The detail activity receives the zip URL, an originals flag and, when present, the
            // guessed file name.
            val originalsIntent = Intent(activity, ContenutoDetailActivity::class.java)
            originalsIntent.putExtra("content_url", urlContent)
            originalsIntent.putExtra("content_is_originals", true)
            if (contentFileNameZip != null) {
                originalsIntent.putExtra("content_file_name", contentFileNameZip)
            }
            activity?.startActivity(originalsIntent)
        }
    }
}
