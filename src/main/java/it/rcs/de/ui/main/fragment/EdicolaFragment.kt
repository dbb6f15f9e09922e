/*
 * Shows an archive screen with a horizontal year selector above a grid of back issues, both driven
 * by an ArchivesViewModel scoped to the host activity. onViewCreated builds the two lists and then
 * subscribes to two LiveData streams. On success, archives is filtered down to the issues of the
 * newspaper whose fk_name is "Archive" and whose date falls in currentYear, and that list is
 * posted to mIssues, which fills the grid and toggles the empty-state views. Tapping a year stores
 * it and passes it to yearArchives. Tapping an issue hands its newspaper, edition and issue to
 * MainActivity.
 */
package it.rcs.de.ui.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.LayoutManager
import it.rcs.database.model.Issue
import it.rcs.database.model.Newspaper
import it.rcs.de.MainActivity
import it.rcs.de.R
import it.rcs.de.core.myApplicationContext
import it.rcs.de.ui.adapter.RecyclerGenericAdapter
import it.rcs.de.ui.adapter.ViewHolderFactory
import it.rcs.de.ui.viewmodel.ArchivesViewModel
import it.rcs.restapi.AppSession
import it.rcs.utility.Utility
import it.rcs.utility.extensions.Status
import it.rcs.utility.extensions.recycleOnItemClicks
import it.rcs.utility.extensions.toPx
import it.rcs.utility.extensions.toast
import it.rcs.utility.recyclerview.GridSpacingItemDecoration
import it.rcs.utility.view.AutoClearedValue

class EdicolaFragment : Fragment() {

  private lateinit var archiveViewModel: ArchivesViewModel
  private var edicolaView: View by AutoClearedValue(this)
  private var recyclerViewIssue: RecyclerView by AutoClearedValue(this)
  private var viewAdapterIssue: RecyclerGenericAdapter<Any, Any> by AutoClearedValue(this)
  private var viewManagerIssue: LayoutManager by AutoClearedValue(this)

  private var rvArchiveMainSelector: RecyclerView by AutoClearedValue(this)
  private var viewAdapterArchiveMainSelector: RecyclerGenericAdapter<Any, Any> by AutoClearedValue(this)
  private var viewManagerArchiveMainSelector: LayoutManager by AutoClearedValue(this)

  /**
   * The year string compared against each issue's date reformatted to "yyyy". It is null until
   * listFilterYear picks the largest archive key or the user taps a year.
   */
  private var currentYear: String? = null

  private var issueList: ArrayList<Issue>? = null
  private lateinit var nsArchive: Newspaper

  private fun initRvArchiveNewspaperSelector() {
    viewManagerArchiveMainSelector =
      LinearLayoutManager(myApplicationContext, LinearLayoutManager.HORIZONTAL, false)

    viewAdapterArchiveMainSelector =
      object : RecyclerGenericAdapter<Any, Any>() {
        override fun getLayoutId(interfaceType: Int, item: Any): Int {
          return R.layout.item_recycler_fragment_edicola_top
        }

        override fun getViewHolder(view: View, interfaceType: Int): RecyclerView.ViewHolder {
          return ViewHolderFactory.create(view, interfaceType)
        }
      }

    rvArchiveMainSelector = edicolaView.findViewById<RecyclerView>(R.id.rv_edicola_newspaper).apply {
      setHasFixedSize(true)
      layoutManager = viewManagerArchiveMainSelector
      adapter = viewAdapterArchiveMainSelector
    }


    // Only the previously selected row is notified to redraw; the new selectedPosition is set
    // afterwards and is not notified here.
    rvArchiveMainSelector.recycleOnItemClicks{position, _ ->
      val previousSelectedPosition = viewAdapterArchiveMainSelector.selectedPosition
      viewAdapterArchiveMainSelector.notifyItemChanged(previousSelectedPosition)
      viewAdapterArchiveMainSelector.selectedPosition = position

      // Items are the year strings supplied by listFilterYear, so toString yields the year itself.
      currentYear = viewAdapterArchiveMainSelector.getItem(position).toString()
      archiveViewModel.yearArchives(currentYear)
      rvArchiveMainSelector.scrollToPosition(position)
    }
  }

  private fun initRecyclerIssue() {

    val spacing = 12.toPx  // 12dp between items
    val spanCount = resources.getInteger(R.integer.gallery_columns)
    viewManagerIssue = GridLayoutManager(myApplicationContext, spanCount)
    viewAdapterIssue =
      object : RecyclerGenericAdapter<Any, Any>() {
        override fun getLayoutId(interfaceType: Int, item: Any): Int {
          return R.layout.item_recycler_fragment_edicola_speciali
        }

        override fun getViewHolder(view: View, interfaceType: Int): RecyclerView.ViewHolder {
          return ViewHolderFactory.create(view, interfaceType)
        }
      }


    recyclerViewIssue = edicolaView.findViewById<RecyclerView>(it.rcs.lalettura.R.id.rv_edicola_speciali).apply {
      setHasFixedSize(true)
      layoutManager = viewManagerIssue
      adapter = viewAdapterIssue
    }
    recyclerViewIssue.addItemDecoration(
      GridSpacingItemDecoration(spanCount, spacing, true, 0)
    )
    recyclerViewIssue.isFocusable = false
    // Grid items are cast to Issue, which relies on mIssues holding only Issue objects. The
    // context check skips the call when the fragment is detached.
    recyclerViewIssue.recycleOnItemClicks{position, _ ->

      val newspaper = (viewAdapterIssue.getItem(position) as Issue).fk_newspaper
      val edition = (viewAdapterIssue.getItem(position) as Issue).fk_edition
      val issue = (viewAdapterIssue.getItem(position) as Issue).issue
      context?.let{
        (activity as MainActivity).openSfoglioFromIssue(newspaper,edition,issue)
      }
    }
  }


  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // Inflate the layout for this fragment
    edicolaView = inflater.inflate(R.layout.fragment_edicola, container, false)
    return edicolaView

  }


  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Scoping to the activity lets this fragment share the same view model instance with the
    // activity. A missing activity throws instead of falling back.
    archiveViewModel = ViewModelProviders.of(
      activity ?: throw Exception("Invalid Activity"))[ArchivesViewModel::class.java]

    requireView().findViewById<CardView>(R.id.edicola_main_cardView).visibility = View.GONE

    // Both adapters must exist before setupViewModel, because the observers call setListItems on
    // them as soon as data arrives.
    initRvArchiveNewspaperSelector()
    initRecyclerIssue()
    setupViewModel()
  }


  /**
   * Copies the keys of AppSession.archiveIndexResponse and sorts them newest first by string
   * comparison, e.g. ["2019","2021","2020"] becomes ["2021","2020","2019"]. When no year is chosen
   * yet, it defaults currentYear to the largest key, which is that list's first element. A null or
   * empty response gives an empty list and leaves currentYear null.
   */
  private fun listFilterYear(): ArrayList<String> {
    val archiveIndexResponse = AppSession.archiveIndexResponse
    val iterator = archiveIndexResponse?.keys?.iterator()
    val sumAllYear: ArrayList<String> = arrayListOf()
    if (iterator != null) {
      while (iterator.hasNext()) {
        sumAllYear.add(iterator.next())
      }
    }
    sumAllYear.sortWith(Comparator { lhs, rhs -> rhs.compareTo(lhs) })
    // year filters... prendo il più recente
    if (currentYear == null) currentYear = archiveIndexResponse?.maxByOrNull { it.key }?.key
    return sumAllYear
  }

  private fun setupViewModel() {
    // The year selector is refilled on every emission, before the status is checked, so
    // listFilterYear also runs on LOADING and ERROR.
    archiveViewModel.archives.observe(viewLifecycleOwner){res ->
      val it = res ?: return@observe
      viewAdapterArchiveMainSelector.setListItems(listFilterYear().toMutableList())

      when (it.status) {
        Status.SUCCESS -> {
          issueList = arrayListOf()
          // Nothing is posted when newspapers is null or empty. If no entry is named "Archive", an
          // empty list is posted instead. Each edition contributes the issues whose dttm, read as
          // "yyyy-MM-dd" and written as "yyyy", equals currentYear: "2020-05-12" becomes "2020".
          it.data!!.newspapers?.takeIf { it.isNotEmpty() }?.let { nsList ->
            it.data!!.newspapers?.firstOrNull { it?.fk_name == "Archive" }?.let { ns ->
              nsArchive = ns
              nsArchive.editions?.forEach {  ed ->
                issueList?.addAll(ed?.issues?.filter {
                  Utility.reformatDate(it?.dttm!!,"yyyy-MM-dd", "yyyy") == currentYear
                } as? ArrayList<Issue> ?: arrayListOf())
              }
            }

            // Reverses the order in which issues were gathered across editions. postValue delivers
            // the list to the mIssues observer below.
            issueList?.reverse()
            archiveViewModel.mIssues.postValue(issueList)
          }
        }
        // Hides the progress indicator and shows a toast with an Italian error message.
        Status.ERROR -> {
          (activity as MainActivity).hideProgress()
          activity?.toast("Errore nel caricamento degli arretrati")
        }
        Status.LOADING -> { }
        else -> {}
      }

    }
    // An empty list hides the grid and shows the no-issue text. After the branch the card is set
    // visible in both cases, so only the message and the RecyclerView actually toggle. The
    // progress indicator is hidden once issues arrive.
    archiveViewModel.mIssues.observe(viewLifecycleOwner) {
      viewAdapterIssue.setListItems(it.toMutableList())
      if (it.isEmpty()) {
        requireView().findViewById<CardView>(R.id.card_rv_edicola_speciali).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.text_no_issue_list).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rv_edicola_speciali).visibility = View.INVISIBLE
      } else {
        requireView().findViewById<CardView>(R.id.card_rv_edicola_speciali).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.text_no_issue_list).visibility = View.INVISIBLE
        requireView().findViewById<RecyclerView>(R.id.rv_edicola_speciali).visibility = View.VISIBLE
        viewAdapterIssue.setDescription("lalettura")
      }
      requireView().findViewById<CardView>(R.id.card_rv_edicola_speciali).visibility = View.VISIBLE
      (activity as MainActivity).hideProgress()
    }


  }


  companion object {

    /**
     * JvmStatic exposes newInstance as a static method to Java callers; it takes no arguments and
     * sets no fragment arguments.
     */
    @JvmStatic
    fun newInstance() = EdicolaFragment()
  }


}
