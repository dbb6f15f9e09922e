/*
 * Shows paged search results for a SearchRequestBody, lets the user sort, exclude and save them,
 * and opens the tapped article's page in a viewer. The search arrives through intent extras, and
 * getParams turns it into query parameters for the view model. The observer in setupViewModel
 * appends each page to searchResultList and feeds the adapter. Scrolling asks for the next page
 * from the current list size, while a sort change clears the list and starts again at zero.
 * Tapping a result loads the issue's page data in a coroutine and then either builds the viewer or
 * opens a paywall web page, whose login result is passed back to the caller.
 */
package it.rcs.ricerca.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import it.taldalor.api.CallApi
import it.taldalor.flipper.FlipperBuilder
import it.taldalor.models.timone.Timone
import it.taldalor.models.timone.TimoneResponse
import it.taldalor.utils.FileUtility
import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.restapi.URL_DEPLOY
import it.rcs.restapi.URL_ENDPOINT
import it.rcs.restapi.data.source.api.ApiHandler
import it.rcs.ricerca.R
import it.rcs.ricerca.adapter.RisultatiRicercaAdapter
import it.rcs.ricerca.model.SavedSearch
import it.rcs.ricerca.model.search.Document
import it.rcs.ricerca.model.search.SearchRequestBody
import it.rcs.ricerca.model.search.SearchSorting
import it.rcs.ricerca.viewmodel.RisultatiRicercaViewModel
import it.rcs.sharedrcs.webview.WebViewActivity
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.Utility
import it.rcs.utility.extensions.gone
import it.rcs.utility.extensions.negativeButton
import it.rcs.utility.extensions.recycleOnItemClicks
import it.rcs.utility.extensions.showAlertDialog
import it.rcs.utility.extensions.toast
import it.rcs.utility.extensions.visible
import it.rcs.utility.recyclerview.EndlessRecyclerViewScrollListener
import it.rcs.utility.view.CustomAutoCompleteTextView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The value 700 is also the literal used by openWebChild and checked in onActivityResult.
 */
const val RICERCA_RESULTS_REQUEST_CODE = 700
/**
 * These three keys match the literal extra names read in onCreate.
 */
const val ARG_PARAM2 = "params"
const val ARG_SAVED = "from_saved_list"
const val ARG_PARAM_POSITION = "param_position"

class RisultatiRicercaActivity : AppCompatActivity(),
    RisultatiRicercaAdapter.OnDeleteListener, CoroutineScope by MainScope(),
    ClickCallBackInterface<String, Any?> {

    private lateinit var recyclerView: RecyclerView
    var viewAdapter: RisultatiRicercaAdapter? = null
    private lateinit var viewManager: RecyclerView.LayoutManager

    /**
     * Reset to a new empty list by setupViewModel and reloadSearch; each response appends to it,
     * and its size gives the start offset of the next page.
     */
    var searchResultList: MutableList<Document>? = null
    lateinit var risultatiRicercaViewModel: RisultatiRicercaViewModel
    var params: SearchRequestBody? = null
    private var fromSavedList = false
    /**
     * Identifiers of results removed in this session, kept apart from params until salvaRisultati
     * merges them into deletedItem and clears this list.
     */
    private val deleteItemList: ArrayList<String> = arrayListOf()
    /**
     * Total count from the latest successful response, used when saving to report the count minus
     * local removals.
     */
    private var numeroRisultati: Int? = 0
    /**
     * Index of the saved entry this screen was opened from, or -1 when the search is not from the
     * saved list.
     */
    private var position: Int = -1
    /**
     * Page and issue of the last tapped result, kept so onActivityResult can return them after the
     * paywall.
     */
    private var page: String? = null
    private var issue: String? = null
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener

    /**
     * Only the code "701" is acted upon: it shows a non-cancellable dialog whose button closes the
     * screen. Any other value is ignored.
     */
    override fun onError(value: String) {
        if (value == "701")
            this.showAlertDialog {
                setTitle(resources.getString(R.string.connection_error_title))
                setMessage(resources.getString(R.string.connection_error_msg))
                setCancelable(false)
                negativeButton("OK") {
                    finish()
                }
            }
    }

    override fun onSuccess(value: Any?) {
        TODO("not implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_risultati_ricerca)
        // The params extra is required, because every later use dereferences it with !!.
        params = intent.getParcelableExtra("params")
        fromSavedList = intent.getBooleanExtra("from_saved_list", false)
        position = intent.getIntExtra("param_position", -1)
        risultatiRicercaViewModel =
            ViewModelProviders.of(this).get(RisultatiRicercaViewModel::class.java)
        findViewById<CustomAutoCompleteTextView>(R.id.cerca_risultati_ricerca_field).setText(params!!.keywords)
        findViewById<CustomAutoCompleteTextView>(R.id.cerca_risultati_ricerca_field).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.ab_title).text = getString(R.string.risultati_ricerca_title)
        // Pending exclusions are saved before leaving, so removed results stay out of the stored
        // search.
        findViewById<ImageView>(R.id.image_chiudi).setOnClickListener {
            if (deleteItemList.isNotEmpty())
                salvaRisultati(true)
            onBackPressed()
        }
        viewManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_rs).apply {
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = viewAdapter
        }.also { recyclerView = it }

        scrollListener = object : EndlessRecyclerViewScrollListener(viewManager as LinearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // Paging starts only once at least one full page has arrived. With numArticles of
                // 20, the listener asks for more after 20 items and requests startArticle 20.
                // Setting reloadItems to false makes the observer insert the new rows rather than
                // redraw them all.
                if (totalItemsCount >= params!!.numArticles!!) {
                    viewAdapter?.reloadItems = false
                    params!!.startArticle = searchResultList!!.size
                    risultatiRicercaViewModel.refreshSearchResult(
                        getParams(
                            params!!,
                            searchResultList!!.size
                        )
                    )
                }
            }
        }

        recyclerView.addOnScrollListener(scrollListener)

        setupViewModel()
        // Only this first request passes the activity as a second argument; later page and sort
        // requests pass only the parameters.
        risultatiRicercaViewModel.refreshSearchResult(getParams(params!!, 0), this)
        recyclerView.recycleOnItemClicks { position, _ ->
            searchResultList?.get(position)?.PUBLICDATEN?.first()
            // The publish timestamp is cut from yyyyMMddHHmmss to yyyyMMdd form to name the issue.
            // The page must hold digits, since onButtonPressed converts it to Int.
            issue = Utility.reformatDate(
                searchResultList?.get(position)?.PUBLICDATEN?.first().toString(),
                "yyyyMMddHHmmss",
                "yyyyMMdd"
            )
            page = searchResultList?.get(position)?.PAGE?.first()!!
            if (fromSavedList) CallAnalytics.getInstance(applicationContext)
                .callRichercheSalvateTabArticoloAnalytics(position.toString())
            else CallAnalytics.getInstance(applicationContext).callRicercaRisultatiClickAnalytics(
                params!!.keywords ?: "",
                position.toString()
            )
            onButtonPressed(issue!!, page!!)
        }
        // The checked state is set before the listener is attached, so restoring it does not
        // trigger a save.
        findViewById<Switch>(R.id.switch_salva).isChecked = fromSavedList
        findViewById<Switch>(R.id.switch_salva)
            .setOnCheckedChangeListener { _, isChecked -> salvaRisultati(isChecked) }
        findViewById<TextView>(R.id.rr_data_label).setOnClickListener {
            findViewById<TextView>(R.id.rr_data_label).setTypeface(null, Typeface.BOLD)
            findViewById<TextView>(R.id.rr_rilevanza_label).setTypeface(null, Typeface.NORMAL)
            // Setting reloadItems to true makes the observer redraw the whole list, since the new
            // order changes every position.
            viewAdapter?.reloadItems = true
            params!!.orderBy = SearchSorting.DATE_DESC.ordering
            reloadSearch()
        }
        findViewById<TextView>(R.id.rr_rilevanza_label).setOnClickListener {
            findViewById<TextView>(R.id.rr_data_label).setTypeface(null, Typeface.NORMAL)
            findViewById<TextView>(R.id.rr_rilevanza_label).setTypeface(null, Typeface.BOLD)
            viewAdapter?.reloadItems = true
            params!!.orderBy = SearchSorting.RELEVANCE.ordering
            reloadSearch()
        }
        if (fromSavedList) CallAnalytics.getInstance(applicationContext)
            .callRicercheSalvataStateAnalytics()
        else CallAnalytics.getInstance(applicationContext).callRicercaRisultatiAnalytics()
    }

    /**
     * Saving merges the pending exclusions into params and stamps the result count and today's
     * date. It then either replaces the saved entry at position or adds a new one, unless an equal
     * search is already stored. For example, 120 results with 3 local removals are saved as 117.
     * Unsaving removes the entry at position, or else the one found equal to params.
     */
    private fun salvaRisultati(value: Boolean) {
        if (value) {
            val date = Date()
            val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            // An empty or missing list is replaced by a copy; an existing one is appended to,
            // which requires it to be an ArrayList.
            if (params!!.deletedItem.isNullOrEmpty()) params!!.deletedItem = ArrayList(deleteItemList)
            else (params!!.deletedItem as ArrayList<String>).addAll(deleteItemList)
            params!!.numeroRisultati =
                getString(R.string.risultati_ricerca_numero).format((numeroRisultati?.minus(deleteItemList.size)).toString())
            params!!.data = simpleDateFormat.format(date)
            // When the screen was opened from the saved list, the old entry is removed before the
            // updated search is saved again.
            if (position != -1) {
                SavedSearch.removeSearch(position)
                SavedSearch.saveSearch(params!!)
                toast("Parametri di ricerca salvati correttamente.")
            } else {
                val searchAlreadySaved =
                    SavedSearch.allSavedSearch?.firstOrNull { it == params }
                if (searchAlreadySaved != null) {
                    toast("Ricerca già presente.")
                    // The switch is turned off with its listener detached, so the unsave branch
                    // does not run and remove the entry that already exists.
                    val switchSalva = findViewById<Switch>(R.id.switch_salva)
                    switchSalva.setOnCheckedChangeListener(null)
                    switchSalva.isChecked = false
                    switchSalva.setOnCheckedChangeListener { _, isChecked -> salvaRisultati(isChecked) }
                } else {
                    SavedSearch.saveSearch(params!!)
                    toast("Parametri di ricerca salvati correttamente.")
                }
            }
            // Analytics and the clearing of exclusions also run in the duplicate case, because
            // deletedItem already holds the exclusions.
            CallAnalytics.getInstance(applicationContext).callRicercaSalvataggioAnalytics()
            deleteItemList.clear()
        } else {
            val index =
                if (position != -1) position else SavedSearch.allSavedSearch?.indexOf(params) ?: -1
            if (index != -1) {
                SavedSearch.removeSearch(index)
                toast("Salvataggio dei parametri di ricerca annullato.")
            }
        }
    }

    /**
     * Registers the single observer used for all result pages. A successful, non-empty page
     * updates the count and appends to searchResultList. The first page creates the adapter over
     * that same list; later pages hand the adapter the list and then either redraw everything or
     * insert only the new range.
     */
    private fun setupViewModel() {
        showProgress()
        searchResultList = arrayListOf()
        risultatiRicercaViewModel.getSearchResult()
            .observe(this, Observer {
                hideProgress()
                if (it.isSuccessful && !it.body()?.data?.documents?.isEmpty()!!) {
                    findViewById<TextView>(R.id.tv_no_result).gone()
                    recyclerView.visible()
                    numeroRisultati = it.body()?.data?.resultcount
                    findViewById<TextView>(R.id.numero_risultati_label).text =
                        getString(R.string.risultati_ricerca_numero).format(it.body()?.data?.resultcount!!.toString())
                    searchResultList!!.addAll(it.body()?.data?.documents!!)
                    if (viewAdapter == null) {
                        viewAdapter = RisultatiRicercaAdapter(
                            this,
                            searchResultList as ArrayList<Document>,
                            this
                        )
                        recyclerView.adapter = viewAdapter
                    } else {
                        viewAdapter!!.setDocumentsArrayList(searchResultList as ArrayList<Document>)
                        // Suppose 20 new rows are appended to 20 earlier ones: the size becomes
                        // 40, so rows 20 to 39 are inserted.
                        if (viewAdapter!!.reloadItems) viewAdapter!!.notifyDataSetChanged()
                        else viewAdapter!!.notifyItemRangeInserted(
                            searchResultList!!.size - it.body()?.data?.documents!!.size,
                            it.body()?.data?.documents!!.size
                        )
                    }
                } else {
                    // An empty or failed page after earlier ones keeps what is shown; the empty
                    // message appears only when nothing has loaded.
                    if (searchResultList!!.isEmpty()) findViewById<TextView>(R.id.tv_no_result).visible()
                }
            })
    }

    /**
     * The row leaves the list at once, but its identifier only reaches the stored search when
     * salvaRisultati runs.
     */
    override fun deleteItem(value: String, position: Int) {
        viewAdapter?.removeItem(position)
        deleteItemList.add(value)
    }


    /**
     * Starting from a new empty list and offset 0 lets the observer treat the next response as a
     * fresh first page.
     */
    private fun reloadSearch() {
        showProgress()
        searchResultList = arrayListOf()
        risultatiRicercaViewModel.refreshSearchResult(getParams(params!!, 0))
    }

    private fun onButtonPressed(issue: String, pagina: String) {
        openSfoglioFromIssue(this, "LL", "NZ", issue, pagina.toInt())
    }

    /**
     * Runs on the activity's MainScope, so onDestroy cancels a load still in progress. The same
     * default parameter map is sent both to the page data request and to the viewer builder.
     */
    private fun openSfoglioFromIssue(
        context: Context,
        newspaper: String,
        edition: String,
        issue: String,
        pagina: Int = 1
    ) {
        launch {
            val apiHandler = ApiHandler.getInstance(application)
            val queryParamsMap = apiHandler.buildDefaultParams()
            val timone: Timone? = loadTimone(newspaper, edition, issue, queryParamsMap)
            withContext(Dispatchers.Main) {
                if (timone != null) {
                    FlipperBuilder.getBuilder(URL_ENDPOINT, URL_DEPLOY, queryParamsMap)
                        .setNewspaper(newspaper)
                        .setEdition(edition)
                        .setIssue(issue)
                        .setPagina(pagina)
                        .setTimone(timone)
                        .withBottomSheetThumb(true)
                        .withButtonSfoglio(true)
                        .build(context)
                } else {
                    openPaywall()
                }
            }
        }
    }

    /**
     * Tries the network first, then the timone.json file under
     * filesDir/issues/newspaper/edition/issue, and returns null when neither gives a value. A
     * failed request leaves the JSON null, which Gson parses to null, so the file is tried next. A
     * parse error in the received JSON instead reaches the outer catch and skips the file.
     */
    private suspend fun loadTimone(
        newspaper: String,
        edition: String,
        issue: String,
        params: HashMap<String, String>
    ): Timone? {
        return withContext(Dispatchers.Default) {
            var timone: Timone? = null
            var timoneJson: String? = null
            try {
                try {
                    timoneJson =
                        CallApi.getInstance()
                            .getTimone(URL_ENDPOINT, newspaper, edition, issue, params)!!
                            .toString()
                } catch (e: Exception) {
                    Timber.e(e)
                }
                val response = Gson().fromJson(timoneJson, TimoneResponse::class.java)
                response?.timone?.let {
                    timone = it
                }
                if (timone == null) {
                    // fall back to the locally stored timone.json
                    try {
                        val prefix: String =
                            "${this@RisultatiRicercaActivity.filesDir}/issues/${newspaper}/${edition}/${issue}"
                        val folder = File(prefix)
                        if (!folder.exists()) {
                            folder.mkdirs()
                        }
                        val path = "$prefix/timone.json"
                        val json = FileUtility.readFromFile(File(path))
                        timone = Gson().fromJson(json, Timone::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return@withContext timone
        }
    }

    /**
     * Builds the paywall URL from URL_ENDPOINT plus device and app query parameters, adding the
     * email only when the session holds a non-blank one.
     */
    fun openPaywall() {
        val params = Params.getInstance()!!
        val builder = Uri.Builder()
        builder.encodedPath(URL_ENDPOINT + "paywall")
        builder.appendQueryParameter("devicemodel", params.deviceName)
        builder.appendQueryParameter("appid", params.appId)
        builder.appendQueryParameter("devicetype", params.deviceType)
        builder.appendQueryParameter("deviceid", params.deviceId)
        builder.appendQueryParameter("deviceplatform", params.devicePlatform)
        builder.appendQueryParameter("appversion", params.appVersion)
        builder.appendQueryParameter("environment", params.environment)
        if (!AppSession.runaUserDataResponse?.user?.email.isNullOrBlank()) {
            builder.appendQueryParameter("email", AppSession.runaUserDataResponse?.user?.email)
        }
        val urlPaywall = builder.build().toString()
        Timber.v("urlPaywall:$urlPaywall")
        openWebChild(urlPaywall)
    }

    private fun openWebChild(url: String) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("WEBVIEW_FRAGMENT_EXTRA_URL", url)
        // The result comes back to onActivityResult under this same code.
        startActivityForResult(intent, 700)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 700) {
            data?.let {
                // When the paywall asks for login, its intent is returned as this screen's result,
                // carrying the newspaper, edition, issue and page of the tapped article, and the
                // screen closes.
                if (it.getBooleanExtra("OPEN_LOGIN", false)) {
                    it.putExtra("newspaper", "LL")
                    it.putExtra("edition", "NZ")
                    it.putExtra("issue", issue)
                    it.putExtra("page",page)
                    setResult(Activity.RESULT_OK, it)
                    finish()
                }
            }


        }
    }

    /**
     * Maps the search to query parameters. A missing dateFrom falls back to a fixed start date,
     * and a missing dateTo falls back to today in dd/MM/yyyy. Excluded identifiers become one
     * comma list: a and b build "a,b," and dropping the last comma gives "a,b". Without orderBy,
     * date descending order is used.
     */
    fun getParams(value: SearchRequestBody, indexStart: Int): HashMap<String, String> {
        val params: HashMap<String, String> = HashMap()
        if (!value.keywords.isNullOrEmpty()) params["keywords"] = value.keywords!!
        params["startArticle"] = indexStart.toString()
        params["numArticles"] = value.numArticles.toString()
        if (!value.dateFrom.isNullOrEmpty()) params["dateFrom"] = value.dateFrom!!
        else params["dateFrom"] = "13/11/2011"
        if (!value.dateTo.isNullOrEmpty()) params["dateTo"] = value.dateTo!!
        else {
            val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            params["dateTo"] = simpleDateFormat.format(Date(System.currentTimeMillis()))
        }
        if (!value.deletedItem.isNullOrEmpty()) {
            var notDocs: String = ""
            value.deletedItem?.forEach { notDocs += "$it," }
            params["notDocs"] = notDocs.dropLast(1)
        }
        params["orderBy"] =
            if (value.orderBy.isNullOrEmpty()) SearchSorting.DATE_DESC.ordering else value.orderBy!!
        params["filterMeta"] = value.filterMeta.toString()
        return params
    }


    fun showProgress() {
        findViewById<View>(R.id.progressBar).visible()
    }

    fun hideProgress() {
        findViewById<View>(R.id.progressBar).gone()
    }

    /**
     * Cancelling the scope stops any pending page data load from building a viewer or paywall for
     * a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}
