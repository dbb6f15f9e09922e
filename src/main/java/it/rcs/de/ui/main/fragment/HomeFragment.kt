/*
 * Builds the home screen: a large main cover, a snapping carousel of content items (Rassegna), a
 * horizontal list of back issues (InEvidenza), a looping promo carousel (BoxPromo) and an optional
 * ad banner. onViewCreated gets activity-scoped view models, sets up the three RecyclerViews, and
 * only then registers LiveData observers, because each observer's SUCCESS branch fills adapters
 * and toggles visibility on views that must already exist. The newsstand observer stores the main
 * cover's newspaper, edition and issue in the copertina fields. onClick and onResume read those
 * fields to open the reader and to show the bookmark icon. Taps on list items are routed to
 * MainActivity, which opens the reader, a content package or the newsstand.
 */
package it.rcs.de.ui.main.fragment

import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import it.rcs.adv.AdView
import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.database.model.ActionType
import it.rcs.database.model.BoxPromoItem
import it.rcs.database.model.ContentItem
import it.rcs.database.model.Issue
import it.rcs.de.MainActivity
import it.rcs.de.R
import it.rcs.de.core.myApplicationContext
import it.rcs.de.ui.adapter.RecyclerGenericAdapter
import it.rcs.de.ui.adapter.ViewHolderFactory
import it.rcs.de.ui.main.PageViewModel
import it.rcs.de.ui.viewmodel.ArchivesViewModel
import it.rcs.de.ui.viewmodel.BoxPromoViewModel
import it.rcs.de.ui.viewmodel.ContenutiViewModel
import it.rcs.de.ui.viewmodel.NewsstandsViewModel
import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.restapi.URL_DEPLOY
import it.rcs.sharedrcs.webview.WebViewActivity
import it.rcs.utility.ImageLoadedListener
import it.rcs.utility.Utility
import it.rcs.utility.extensions.Status
import it.rcs.utility.extensions.gone
import it.rcs.utility.extensions.recycleOnItemClicks
import it.rcs.utility.extensions.toPx
import it.rcs.utility.extensions.toast
import it.rcs.utility.extensions.visible
import it.rcs.utility.recyclerview.CenterZoomLayoutManager
import it.rcs.utility.recyclerview.CirclePagerIndicatorDecoration
import it.rcs.utility.recyclerview.CirclePagerIndicatorLoopingPagerDecoration
import it.rcs.utility.recyclerview.ItemOffsetDecoration
import it.rcs.utility.recyclerview.RecyclerViewGestureListener
import it.rcs.utility.view.AutoClearedValue
import it.rcs.utility.view.TopCropImageView

/**
 * The fragment is its own click listener for the main cover and the previous-editions card.
 * onViewCreated wires both of these listeners to onClick.
 */
class HomeFragment : Fragment(), View.OnClickListener {

    /**
     * Declared here but never assigned or read by this class.
     */
    private lateinit var pageViewModel: PageViewModel
    /**
     * Shared with the activity through activityViewModels, so the promo data outlives this
     * fragment's view. onDestroyView detaches this fragment's observers from it.
     */
    private val boxPromoViewModel: BoxPromoViewModel by activityViewModels()
    private lateinit var newsstandViewModel: NewsstandsViewModel
    private lateinit var contenutiViewModel: ContenutiViewModel
    private lateinit var archiveViewModel: ArchivesViewModel
    /**
     * Inflated root, used for every findViewById and, through its width, for the promo height
     * calculation.
     */
    private var mainView: View by AutoClearedValue(this)

    // INSERTI
    private var recyclerViewInEvidenza: RecyclerView by AutoClearedValue(this)
    /**
     * Created once in initRecyclerInserti and never replaced; the archive observer only swaps its
     * items. onResume calls notifyDataSetChanged on it, which relies on onViewCreated having
     * assigned it first.
     */
    private var viewAdapterInEvidenza: RecyclerGenericAdapter<Any, Any> by AutoClearedValue(this)
    private var viewManagerInEvidenza: RecyclerView.LayoutManager by AutoClearedValue(this)
    /**
     * Rebuilt from scratch on every archive SUCCESS, so repeated emissions never accumulate
     * issues.
     */
    private lateinit var issueList: ArrayList<Issue>

    // RASSEGNA STAMPA
    private var recyclerViewRassegna: RecyclerView by AutoClearedValue(this)
    /**
     * Unlike the InEvidenza adapter, this one is recreated on every homeRassegna SUCCESS. The
     * click handler reads items from whichever instance is current.
     */
    private var viewAdapterRassegna: RecyclerGenericAdapter<Any, Any> by AutoClearedValue(this)
    private var viewManagerRassegna: RecyclerView.LayoutManager by AutoClearedValue(this)
    /**
     * These three hold the empty string until the first newsstand SUCCESS. Until then a cover tap
     * passes empty ids to openSfoglioFromIssue.
     */
    private var copertinaNewspaper: String = ""
    private var copertinaEdition: String = ""
    private var copertinaIssue: String = ""

    //BOX PROMO
    private var recyclerViewBoxPromo: RecyclerView by AutoClearedValue(this)
    /**
     * Assigned only inside the boxpromo observer. On a restore, the posted block in onViewCreated
     * reads it inside try/catch, so reading it before any assignment does not crash.
     */
    private var viewAdapterBoxPromo: RecyclerGenericAdapter<Any, Any> by AutoClearedValue(this)

    /**
     * The two ids come from the it.rcs.lalettura R class rather than this module's R. The cover
     * branch logs two analytics events before opening the reader. The previous-editions card only
     * has a listener on tablets, so on phones its branch is not reached from this fragment.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            it.rcs.lalettura.R.id.cardview_image_newspaper_home -> {
                if (context != null){
                    CallAnalytics.getInstance(myApplicationContext).callCopertinaPrincipaleAnalytics()
                    CallAnalytics.getInstance(myApplicationContext).callCopertinaSfogliatoreAnalytics()
                    (activity as MainActivity).openSfoglioFromIssue(copertinaNewspaper, copertinaEdition, copertinaIssue)

                }
            }
            it.rcs.lalettura.R.id.cardView_edizioni_precedenti -> {
                CallAnalytics.getInstance(myApplicationContext).callCopertinaArchivioAnalytics()
                (activity as MainActivity).moveToEdicola()
            }
        }
    }


    /**
     * called with view instantiation
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_home, container, false)
        return mainView
    }

    /**
     * called after onCreateView
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each lookup is scoped to the host activity, so these instances are shared with other
        // fragments of the same activity. A null activity throws a plain Exception here.
        newsstandViewModel = activity?.let { ViewModelProviders.of(it).get(NewsstandsViewModel::class.java) } ?: throw Exception("Invalid Activity")

        contenutiViewModel = activity?.let { ViewModelProviders.of(it).get(ContenutiViewModel::class.java) } ?: throw Exception("Invalid Activity")

        archiveViewModel = activity?.let { ViewModelProviders.of(it).get(ArchivesViewModel::class.java) } ?: throw Exception("Invalid Activity")

        // Order matters: the recyclers must be initialised before setupViewModel, because
        // observers may deliver cached values immediately and touch those views.
        loadAdv()
        initRecyclerRassegna()
        initRecyclerInserti()
        initRecyclerBoxPromo()
        setupViewModel()
        requireView().findViewById<RelativeLayout>(R.id.cardview_image_newspaper_home).setOnClickListener(this)
        // The previous-editions card is looked up with a safe call, so a layout without it is
        // tolerated.
        if (Params.getInstance()?.isTablet() == true) {
            requireView().findViewById<CardView>(R.id.cardView_edizioni_precedenti)?.setOnClickListener(this)
        }

        // On a restore the view is not measured yet. Posting defers the promo height calculation
        // until mainView.width is known, and then reattaches the existing promo adapter.
        if (savedInstanceState != null) {
            view.post {
                setBoxPromoHeight()

                try {
                    recyclerViewBoxPromo.adapter =  viewAdapterBoxPromo
                }catch (e: Exception) { }
            }
        } else {
            // Shown only on a fresh creation, not on restore, and only when Params reports a
            // non-production environment.
            if (Params.getInstance()?.isProdEnvironment() == false) {
                val alertDialog = AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
                alertDialog.setTitle(resources.getString(R.string.alert_title_attention))
                alertDialog.setMessage(resources.getString(R.string.alert_stage_environment))
                alertDialog.setPositiveButton("OK") { dialog, _ ->
                    dialog.dismiss()
                }
                alertDialog.show()
            }
        }



    }

    /**
     * The banner view is not made visible here. It becomes visible only when the AdView reports
     * onShowAdv, and onHideAdv leaves it as it is.
     */
    private fun loadAdv() {
        // l'adv viene caricato solo se abilitato
        if (AppSession.showAdv()) {
            val adView = view?.findViewById<AdView>(R.id.containerAd)

            adView?.setAdvLoadedInterface(object : AdView.AdvLoadedInterface {
                override fun onShowAdv() {
                    adView?.visible()
                }
                override fun onHideAdv() {}
            })

            // The !! means a null banner unit id from AppSession throws while the ad is being
            // loaded.
            adView?.loadADV(activity = requireActivity(), bannerUnitId = AppSession.getAdUnitBanner()!!)

        }

    }

    /**
     * Tablets use a plain horizontal LinearLayoutManager and phones use CenterZoomLayoutManager.
     * No adapter is set here; the homeRassegna observer attaches one once data arrives.
     */
    private fun initRecyclerRassegna() {
        viewManagerRassegna =
            if (Params.getInstance()!!.isTablet()) {
                LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            } else {
                CenterZoomLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            }

        recyclerViewRassegna = mainView.findViewById<RecyclerView>(R.id.rv_rassegna_stampa).apply {
            // use a linear layout manager
            setHasFixedSize(true)
            layoutManager = viewManagerRassegna
            addItemDecoration(
                CirclePagerIndicatorDecoration(
                    context = context,
                    activeDotColor = R.color.colorActiveDecoration,
                    dotColor = R.color.colorInactiveDecoration
                )
            )
        }
        //Setup singleTap item click
        recyclerViewRassegna
            .recycleOnItemClicks { position, _ ->
                val listItem = viewAdapterRassegna.getItem(position) as ContentItem
                    // The analytics event receives the tapped position as text, for example "2"
                    // for the third card. The reader is then opened from the item's contentUrlZip.
                    CallAnalytics.getInstance(myApplicationContext).callCopertinaContenutiGiornoAnalytics(position.toString())
                    (activity as MainActivity).openContenuto(listItem.contentUrlZip)
            }

        //Disabilita focusable sulle cell
        recyclerViewRassegna.isFocusable = false
        // PagerSnapHelper makes each fling settle on a single centred card, matching the dot
        // indicator added above.
        val pager = PagerSnapHelper()
        pager.attachToRecyclerView(recyclerViewRassegna)


    }

    /**
     * Every row uses item_recycler_inserti, and the list stays empty until the archive observer
     * supplies issues. ItemOffsetDecoration spaces the rows by 8 after toPx conversion.
     */
    private fun initRecyclerInserti() {

        //Setup Layout Manager
        viewManagerInEvidenza = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

        //RecycleView Adapter
        viewAdapterInEvidenza = object : RecyclerGenericAdapter<Any, Any>() {
            override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
                return ViewHolderFactory.create(view = view, viewType = viewType)
            }

            override fun getLayoutId(position: Int, obj: Any): Int {
                return R.layout.item_recycler_inserti
            }
        }

        recyclerViewInEvidenza = mainView.findViewById<RecyclerView>(R.id.rv_home_inserti)
            .apply {
                // use a linear layout manager
                setHasFixedSize(true)
                layoutManager = viewManagerInEvidenza
                adapter = viewAdapterInEvidenza
            }
        recyclerViewInEvidenza.addItemDecoration(ItemOffsetDecoration(itemOffset = 8.toPx()))

        //Disabilita focusable sulle cell
        recyclerViewInEvidenza.isFocusable = false
        //Setup singleTap item click
        recyclerViewInEvidenza
            .recycleOnItemClicks { position, _ ->
                val listItemNewspaper = (viewAdapterInEvidenza.getItem(position) as Issue).fk_newspaper
                // The tapped item is cast to Issue three times to read the newspaper, edition and
                // issue ids, which are passed unchanged to the reader.
                val listItemEdition = (viewAdapterInEvidenza.getItem(position) as Issue).fk_edition
                val listItemIssue = (viewAdapterInEvidenza.getItem(position) as Issue).issue

                if (recyclerViewInEvidenza.context != null) {
                    (activity as MainActivity).openSfoglioFromIssue(listItemNewspaper, listItemEdition, listItemIssue)
                }
            }
    }

    private fun initRecyclerBoxPromo() {

        // setItemViewCacheSize(0) keeps no off-screen views cached, so every rebind goes through
        // the adapter.
        recyclerViewBoxPromo = mainView.findViewById<RecyclerView>(R.id.rv_box_promo).apply {
            setItemViewCacheSize(0)
            setHasFixedSize(true)
            addItemDecoration(
                CirclePagerIndicatorLoopingPagerDecoration(
                    context = context,
                    activeDotColor = R.color.colorActiveDecoration,
                    dotColor = R.color.colorInactiveDecoration
                )
            )

        }

        // The detector is fed every intercepted touch through onInterceptTouchEvent. Because that
        // method returns false, the RecyclerView still handles scrolling itself.
        val gestureDetector = GestureDetector(activity, RecyclerViewGestureListener(recyclerViewBoxPromo))

        recyclerViewBoxPromo.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                gestureDetector.onTouchEvent(e)
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        //Setup singleTap item click
        recyclerViewBoxPromo
            .recycleOnItemClicks { position, _ ->
                val boxPromoItem = (viewAdapterBoxPromo.getItem(position) as BoxPromoItem)
                // Dispatches on the promo's action type string. Types not listed here fall through
                // and do nothing.
                when (boxPromoItem.action?.type) {
                    ActionType.OPEN_ISSUE.type -> {
                        // A null or blank page defaults to 1. For example, page "5" opens page 5.
                        // Integer.parseInt throws NumberFormatException on non-numeric text such
                        // as "five".
                        val page: Int = if (boxPromoItem.action?.page.isNullOrBlank()) {
                            1
                        } else {
                            val pagina = boxPromoItem.action?.page ?: "1"
                            Integer.parseInt(pagina)
                        }

                        (activity as MainActivity).openSfoglioFromIssue(
                            boxPromoItem.action?.newspaper,
                            boxPromoItem.action?.edition,
                            boxPromoItem.action?.issue,
                            page
                        )
                    }
                    // Opens WebViewActivity with the promo URL and the control-button flag set to
                    // true, only when Utility.isConnected reports a connection.
                    ActionType.OPEN_URL.type -> {
                        if (Utility.isConnected(requireActivity())) {
                            boxPromoItem.action!!.url
                            val intent = Intent(activity, WebViewActivity::class.java)
                            intent.putExtra("WEBVIEW_FRAGMENT_EXTRA_URL", boxPromoItem.action!!.url)
                            intent.putExtra("ACTIVITY_WEBVIEW_CONTROL_BTN", true);

                            startActivity(intent)
                        }
                    }
                    ActionType.BUY_OFFER.type -> {
                        if (Utility.isConnected(requireActivity())) {
                            boxPromoItem.action!!.productCode
                            
                        }
                    }
                }
            }

        //Disabilita focusable sulle cell
        recyclerViewBoxPromo.isFocusable = false
        val metrics = recyclerViewBoxPromo.resources.displayMetrics
        // Snapping uses a third-party helper built from the screen density and the value 500, and
        // it replaces the stock helper used for Rassegna.
        co.sodalabs.pager.PagerSnapHelper(metrics.density, 500).attachToRecyclerView(recyclerViewBoxPromo)
    }

    private fun setupViewModel() {
        // The main cover comes from the first newsstand's first newspaper's first edition. Its
        // issue list is reversed, so the cover is the last issue in server order. For example,
        // issues [A, B, C] become [C, B, A], giving cover C and, on tablets, the secondary cover
        // B.
        newsstandViewModel.newsstands.observe(
            viewLifecycleOwner,
            Observer {
                when (it.status) {

                    Status.SUCCESS -> {

                        val newsstandList = it.data?.newsstand
                        if (!newsstandList.isNullOrEmpty()) {

                            val item = newsstandList.first()

                            val issueList = item?.newspapers?.first()?.editions?.first()?.issues?.reversed()

                            // Kotlin's toString on a null value yields the text "null", so a
                            // missing issue stores that text rather than an empty string.
                            copertinaNewspaper = issueList?.first()?.fk_newspaper.toString()
                            copertinaEdition = issueList?.first()?.fk_edition.toString()
                            copertinaIssue = issueList?.first()?.issue.toString()

                            val isPreview = issueList?.first()?.is_preview
                            val imageUrl = URL_DEPLOY + issueList?.first()?.coverHigh
                            // On tablets the back-issue list is shown only when AppSession allows
                            // other editions; on phones it is always shown.
                            if (Params.getInstance()!!.isTablet() && Params.getInstance()!!.isTablet() && AppSession.otherEditionsEnabled()) {
                                recyclerViewInEvidenza.visible()
                            }else if (!Params.getInstance()!!.isTablet()){
                                recyclerViewInEvidenza.visible()
                            }
                            Utility.loadGlideImage(
                                requireContext(), imageUrl, requireView().findViewById(R.id.image_newspaper_home),
                                Params.getInstance()!!.appId,
                                object : ImageLoadedListener {
                                    // The image loads asynchronously. The context and isFinishing
                                    // checks stop requireView from running after the fragment has
                                    // left its activity or the activity is closing. The preview
                                    // badge is shown only when is_preview is true.
                                    override fun onImageLoaded() {
                                        if (context != null && activity?.isFinishing == false) {
                                            val ivPreview = requireView().findViewById<ImageView>(R.id.ivPreview)
                                            if (isPreview == true) {
                                                ivPreview.visible()
                                            } else {
                                                ivPreview.gone()
                                            }
                                        }
                                    }
                                }
                            )
                            // The second cover is loaded only on tablets that have at least two
                            // issues, so get(1) stays in range.
                            if (Params.getInstance()!!.isTablet() && (issueList?.size ?: 0) > 1) {
                                val imageUrlTab = URL_DEPLOY + issueList?.get(1)?.coverHigh
                                Utility.loadGlideImage(requireContext(), imageUrlTab, requireView().findViewById<TopCropImageView>(R.id.image_locale_tab), Params.getInstance()!!.appId)
                            }

                        }
                        (activity as MainActivity).hideProgress()
                    }
                    Status.ERROR -> {
                        (activity as MainActivity).hideProgress()
                        activity?.let { it1 -> it1.toast("Errore nel caricamento della vetrina") }
                    }
                    Status.LOADING -> {

                    }
                }

            }
        )

        boxPromoViewModel.boxpromo.observe(
            viewLifecycleOwner,
            Observer {
                when (it.status) {

                    Status.SUCCESS -> {
                        // Null offers leave the carousel untouched. An empty list hides it, and a
                        // non-empty list builds a fresh adapter and shows the carousel.
                        val listItems = it.data?.offers
                        if (listItems != null) {
                            viewAdapterBoxPromo = object : RecyclerGenericAdapter<Any, Any>() {
                                override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
                                    return ViewHolderFactory.create(view = view, viewType = viewType)
                                }

                                override fun getLayoutId(position: Int, obj: Any): Int {
                                    return R.layout.item_recycler_boxpromo
                                }
                            }
                            if (listItems.size > 0) {
                                recyclerViewBoxPromo.visible()
                                viewAdapterBoxPromo?.setListItems(listItems.toMutableList())
                                // When the width is already measured, the height is fixed before
                                // the adapter is attached; otherwise it is set once laid out, as
                                // after a restore.
                                if (mainView.width > 0) {
                                    setBoxPromoHeight()
                                } else {
                                    mainView.post {
                                        setBoxPromoHeight()
                                        recyclerViewBoxPromo.requestLayout()
                                    }
                                }
                                // The adapter is attached after the height is set or scheduled, so
                                // the first layout pass uses the computed height when the width is
                                // already known.
                                recyclerViewBoxPromo?.adapter  = viewAdapterBoxPromo
                            } else
                                recyclerViewBoxPromo.gone()
                        }

                    }
                    Status.ERROR -> {
                        activity?.let { it1 -> it1.toast("Errore nel caricamento dei contenuti") }
                    }
                    Status.LOADING -> {

                    }
                }

            }
        )


        // A null resource is ignored. The back-issue list is rebuilt only when a SUCCESS carries
        // at least one newspaper.
        archiveViewModel.archives.observe(
            viewLifecycleOwner,
            Observer { res ->
                val it = res ?: return@Observer

                when (it.status) {

                    Status.SUCCESS -> {
                        issueList = arrayListOf()
                        if (!it.data!!.newspapers.isNullOrEmpty()) {
                            // Only the newspaper whose fk_name is "Archive" contributes issues. An
                            // edition whose issues are not an ArrayList adds nothing.
                            val archive = it.data!!.newspapers?.firstOrNull { it1 -> it1?.fk_name == "Archive" }
                            archive
                                ?.editions
                                ?.forEach { editions ->
                                    issueList.addAll(editions?.issues as? ArrayList<Issue> ?: arrayListOf())
                                }
                            // After reversing, the newest issue is dropped, since the main cover
                            // already shows it. For example, editions holding [1, 2] and [3] give
                            // [1, 2, 3], which reverses to [3, 2, 1], and [2, 1] is displayed.
                            issueList.reverse()
                            viewAdapterInEvidenza.setListItems(issueList.drop(1).toMutableList())
                            // The description comes from the "Archive" newspaper's first edition,
                            // and the !! throws if it is missing.
                            if (archive != null) {
                                viewAdapterInEvidenza.setDescription(archive.editions?.get(0)?.description!!)
                            }
                        }
                    }

                    Status.ERROR -> {
                        (activity as MainActivity).hideProgress()
                        activity?.let { it1 -> it1.toast("Errore nel caricamento degli arretrati") }

                    }
                    Status.LOADING -> {

                    }
                }
            }
        )

        // Only the first blocco's content is shown, with each entry cast to ContentItem. The
        // adapter is rebuilt and attached on each SUCCESS, which replaces any earlier list.
        contenutiViewModel.homeRassegna.observe(
            viewLifecycleOwner,
            Observer {
                when (it.status) {

                    Status.SUCCESS -> {

                        val homescreen = it.data?.homescreen
                        val listItems = mutableListOf<ContentItem>()

                        viewAdapterRassegna = object : RecyclerGenericAdapter<Any, Any>() {

                            override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
                                return ViewHolderFactory.create(view = view, viewType = viewType)
                            }

                            override fun getLayoutId(position: Int, obj: Any): Int {
                                // The picture layout is used only when homescreen.foto is true on
                                // a tablet. The !! throws if homescreen or foto is null when a row
                                // is laid out.
                                return  if(homescreen?.foto!! && Params.getInstance()!!.isTablet()){
                                    R.layout.item_recycler_fragment_home_top
                                } else {
                                    R.layout.item_recycler_fragment_home_top_no_pic
                                }

                            }
                        }
                        homescreen?.blocco?.first()?.content?.forEach {
                            (it as ContentItem).let { it1 ->
                                listItems.add(it1)
                            }
                        }
                        viewAdapterRassegna.setListItems(listItems.toMutableList())
                        recyclerViewRassegna.adapter = viewAdapterRassegna
                    }
                    Status.ERROR -> {
                        (activity as MainActivity).hideProgress()
                        activity?.let { it1 -> it1.toast("Errore nel caricamento dei contenuti") }

                    }
                    Status.LOADING -> {

                    }
                }
            }
        )


    }


    /**
     * The height is computed as float pixels and truncated. Tablet example, with width 1000,
     * big_padding 20, standard_margin 8 and the toPx terms summing to 49: (1000 - 40) * 9 / 21 =
     * 411.43, plus 24 + 49, gives 484. Phone example, with width 400, standard_padding 16 and
     * medium_margin 12: 368 + 36 + 49 = 453.
     */
    private fun setBoxPromoHeight() {
        // altezza ricavata dalla larghezza del contenitore piu' margini e indicatore di pagina
        val listLp = if(Params.getInstance()?.isTablet() == true) {
            (((mainView.width - (recyclerViewBoxPromo.resources.getDimension(R.dimen.big_padding) * 2)) * 9 / 21) + (recyclerViewBoxPromo.resources.getDimension(R.dimen.standard_margin) * 3 + 32.toPx() + 1.toPx() + 16.toPx()))
        } else {
            (((mainView.width -  ( recyclerViewBoxPromo.resources.getDimension(R.dimen.standard_padding) * 2)))+ (recyclerViewBoxPromo.resources.getDimension(R.dimen.medium_margin) * 3 + 32.toPx() + 1.toPx() + 16.toPx()))
        }
        // Only the layout params are changed. The post path in the boxpromo observer follows this
        // with requestLayout so the new height takes effect.
        recyclerViewBoxPromo.layoutParams.height = listLp.toInt()
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sectionNumber Parameter 1.
     * @return A new instance of fragment HomeFragment.
     */
    companion object {
        /**
         * The fragment argument representing the section number for the
         * fragment.
         */
        private const val ARG_SECTION_NUMBER = "section_number"

        /**
         * Stores the section number under ARG_SECTION_NUMBER in the arguments Bundle; nothing in
         * this class reads that argument back.
         */
        @JvmStatic
        fun newInstance(sectionNumber: Int): HomeFragment {
            return HomeFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, sectionNumber)
                }
            }
        }
    }

    /**
     * The back-issue list is refreshed on each resume, so rows can reflect changes made elsewhere,
     * such as in the reader. The bookmark icon is shown only when configurationDB finds a bookmark
     * for the current cover ids. Before the first newsstand SUCCESS, those ids are empty strings.
     */
    override fun onResume() {
        super.onResume()

        viewAdapterInEvidenza.notifyDataSetChanged()
        if (copertinaNewspaper != null && copertinaEdition != null && copertinaIssue != null) {
            if (ViewHolderFactory.configurationDB.loadBookmark(copertinaNewspaper, copertinaEdition, copertinaIssue) != null) {
                requireView().findViewById<ImageView>(R.id.image_bookmark).visible()
            } else {
                requireView().findViewById<ImageView>(R.id.image_bookmark).gone()
            }
        }
    }

    /**
     * Observers for this view's lifecycle owner are removed from the activity-scoped promo
     * LiveData before the view is torn down.
     */
    override fun onDestroyView() {
        boxPromoViewModel.boxpromo.removeObservers(viewLifecycleOwner)
        super.onDestroyView()
    }

}
