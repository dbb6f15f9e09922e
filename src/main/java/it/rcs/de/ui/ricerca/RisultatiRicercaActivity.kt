/*
 * Shows paged search results for a SearchRequestBody received through the intent, and lets the
 * user sort them, hide single results and save the search through SavedSearch. getParams turns the
 * request into the query map and the view model fetches it. The observer in setupViewModel parses
 * each JSON body with Moshi and appends the documents, while the endless scroll listener asks for
 * the next page starting from the current list size. Tapping a result either opens a content page
 * in ContenutoDetailActivity or loads a timone and opens the page viewer, falling back to the
 * paywall when access is missing. onActivityResult retries the pending target afterwards.
 */
package it.rcs.de.ui.ricerca

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import it.taldalor.api.CallApi
import it.taldalor.flipper.FlipperBuilder
import it.taldalor.models.timone.Timone
import it.taldalor.models.timone.TimoneResponse
import it.taldalor.utils.FileUtility
import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.database.model.Issue
import it.rcs.database.model.SavedSearch
import it.rcs.database.model.search.Document
import it.rcs.database.model.search.SearchRequestBody
import it.rcs.database.model.search.SearchResult
import it.rcs.database.model.search.SearchSorting
import it.rcs.de.R
import it.rcs.de.core.BasicActivity
import it.rcs.de.ui.contenuto.ContenutoDetailActivity
import it.rcs.de.ui.ricerca.adapter.RisultatiRicercaAdapter
import it.rcs.de.ui.viewmodel.RisultatiRicercaViewModel
import it.rcs.restapi.AppSession
import it.rcs.restapi.URL_DEPLOY
import it.rcs.restapi.URL_ENDPOINT
import it.rcs.restapi.data.repository.SavedZipEtag
import it.rcs.restapi.data.source.api.ApiHandler
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.Utility
import it.rcs.utility.extensions.alert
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
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

const val RICERCA_RESULTS_OPEN_CONTENT = "RICERCA_RESULTS_OPEN_CONTENT"
const val RICERCA_RESULTS_OPEN_CONTENT_URL = "RICERCA_RESULTS_OPEN_CONTENT_URL"
const val RICERCA_RESULTS_REQUEST_CODE = 700

/**
 * Intent extra keys shared with RicercheSalvateActivity; onCreate reads them back through the same
 * literal values.
 */
const val ARG_PARAM2 = "params"
const val ARG_SAVED = "from_saved_list"
const val ARG_PARAM_POSITION = "param_position"

class RisultatiRicercaActivity : BasicActivity(),
    RisultatiRicercaAdapter.OnDeleteListener,
    CoroutineScope by MainScope(),
    ClickCallBackInterface<String, Any?> {


    override fun onSuccess(value: Any?) {
        TODO("not implemented")
    }

    /**
     * Only the value "701" is handled: it shows a non-cancelable connection error dialog whose
     * button closes the screen. Other values are ignored.
     */
    override fun onError(value: String) {
        when(value){
            "701" -> showAlertDialog {
                setTitle(resources.getString(R.string.connection_error_title))
                setMessage(resources.getString(R.string.connection_error_msg))
                setCancelable(false)
                negativeButton("OK") { finish() }
            }
        }
    }



    private lateinit var viewManager: RecyclerView.LayoutManager
    var viewAdapter: RisultatiRicercaAdapter? = null
    private lateinit var recyclerView: RecyclerView

    /**
     * Docids the user has removed during this visit. They are merged into params.deletedItem when
     * the search is saved, and then cleared.
     */
    private val deleteItemList = ArrayList<String>()

    /**
     * Total result count from the last successful response; the saved count subtracts the pending
     * deletions from it.
     */
    private var numeroRisultati: Int? = 0

    /**
     * Index of this search in SavedSearch, or -1 when it is not saved; updated after every save or
     * removal.
     */
    private var position: Int = -1


    var params: SearchRequestBody? = null

    private var fromSavedList = false

    /**
     * Its previousTotal marks where a new page starts in the list when the observer announces
     * inserted rows.
     */
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener

    private var issue: String? = null
    private var page: String? = null
    /**
     * Issue waiting for a retry after the paywall; contentUrlToOpen plays the same role for
     * content URLs.
     */
    var issueToOpen: Issue? = null
    private var contentUrlToOpen: String? = null
    private lateinit var adapterMoshi: JsonAdapter<SearchResult>

    lateinit var risultatiRicercaViewModel: RisultatiRicercaViewModel


    var searchResultList: MutableList<Document>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_risultati_ricerca)



        params = intent.getParcelableExtra("params")
        fromSavedList = intent.getBooleanExtra("from_saved_list", false)
        position = intent.getIntExtra("param_position", -1)

        risultatiRicercaViewModel = ViewModelProviders.of(this).get(RisultatiRicercaViewModel::class.java)

        (findViewById<CustomAutoCompleteTextView>(R.id.cerca_risultati_ricerca_field)).setText(params!!.keywords)

        (findViewById<CustomAutoCompleteTextView>(R.id.cerca_risultati_ricerca_field)).setOnClickListener {
            onBackPressed()
        }

        (findViewById<TextView>(R.id.ab_title)).setText(getString(R.string.risultati_ricerca_title))
        (findViewById<ImageView>(R.id.image_chiudi)).setOnClickListener {
            // Pending deletions are saved before leaving, which stores the search even if it was
            // not saved before. It replaces the entry at position, or is added when no equal
            // search exists.
            if (!deleteItemList.isNullOrEmpty()) {
                salvaRisultati(true)
            }
            onBackPressed()
        }


        viewManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL, false
        )

        recyclerView = findViewById<RecyclerView>(it.rcs.lalettura.R.id.rv_rs).apply {
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = viewAdapter
        }

        scrollListener = object : EndlessRecyclerViewScrollListener(viewManager as LinearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {

                // Request the next page once the loaded items reach the page size
                if (totalItemsCount >= params!!.numArticles!!) {
                    viewAdapter?.reloadItems = false
                    // With numArticles 20 and 20 documents loaded, the next request starts at
                    // article 20. The same offset is also written into params, and reloadItems
                    // false makes the observer insert only the new range.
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

        // setupViewModel must run first so the observer is registered before the first page, from
        // article 0, is requested. The activity is also passed in as its ClickCallBackInterface.
        setupViewModel()
        risultatiRicercaViewModel.refreshSearchResult(getParams(params!!, 0), this)


        recyclerView.recycleOnItemClicks { position, _ ->
            onItemClicked(position)
        }

        (findViewById<Switch>(R.id.switch_salva)).isChecked = fromSavedList
        (findViewById<Switch>(R.id.switch_salva)).setOnCheckedChangeListener { buttonView, isChecked ->
            salvaRisultati(isChecked)

        }


        (findViewById<TextView>(R.id.rr_data_label)).setOnClickListener {
            (findViewById<TextView>(R.id.rr_data_label)).setTypeface(null, Typeface.BOLD)
            (findViewById<TextView>(R.id.rr_rilevanza_label)).setTypeface(null, Typeface.NORMAL);
            // reloadItems true makes the observer call notifyDataSetChanged, because reloadSearch
            // replaces the whole list.
            viewAdapter?.reloadItems = true
            params!!.orderBy = SearchSorting.DATE_DESC.ordering
            reloadSearch()
        }

        (findViewById<TextView>(R.id.rr_rilevanza_label)).setOnClickListener {
            (findViewById<TextView>(R.id.rr_data_label)).setTypeface(null, Typeface.NORMAL)
            (findViewById<TextView>(R.id.rr_rilevanza_label)).setTypeface(null, Typeface.BOLD);
            viewAdapter?.reloadItems = true
            params!!.orderBy = SearchSorting.RELEVANCE.ordering
            reloadSearch()
        }

        if (fromSavedList) {
            CallAnalytics.getInstance(applicationContext).callRicercheSalvataStateAnalytics()
        } else {
            CallAnalytics.getInstance(applicationContext).callRicercaRisultatiAnalytics()
        }

    }


    /**
     * Saving stamps the search with the pending deletions, the remaining result count and today's
     * date in dd/MM/yyyy before storing it. Unchecking removes the stored entry at position.
     */
    private fun salvaRisultati( isChecked: Boolean){
        if (isChecked) {
            val currentDate: Date = Date()
            val simpleDateFormat: SimpleDateFormat =
                SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

            if (params!!.deletedItem.isNullOrEmpty()) {
                // Copies the list so that the later clear() of deleteItemList does not empty the
                // saved value.
                params!!.deletedItem = ArrayList(deleteItemList)
            } else {
                (params!!.deletedItem as ArrayList<String>).addAll(deleteItemList)
            }

            // For 120 results with 3 pending deletions, the stored text is the formatted string
            // with "117".
            params!!.numeroRisultati =
                String.format(
                    getString(R.string.risultati_ricerca_numero), numeroRisultati?.minus(deleteItemList.size).toString()
                )
            params!!.data = simpleDateFormat.format(currentDate)

            // An already saved search is replaced by removing its old entry and saving again;
            // position is then set to the store's last index.
            if (position != -1) {
                SavedSearch.removeSearch(position)
                SavedSearch.saveSearch(params!!)
                position = SavedSearch.allSavedSearch?.lastIndex ?: -1
                toast("Parametri di ricerca salvati correttamente.", Toast.LENGTH_SHORT)
            } else {
                val savedSearchesList = SavedSearch.allSavedSearch
                var existItem: SearchRequestBody? = null
                if(savedSearchesList != null) {

                        for (item in savedSearchesList) {
                            // Duplicates are found with ==, so the match depends on
                            // SearchRequestBody's equals. At this point params already holds the
                            // merged deletions, count and date.
                            if (item == params) {
                                existItem = item
                                break
                            }
                        }
                    }
                if(existItem != null){
                    // Unchecking the switch through setChecked fires its change listener, so
                    // salvaRisultati(false) runs next with the current position.
                    toast("Ricerca già presente.", Toast.LENGTH_SHORT)
                    (findViewById<Switch>(R.id.switch_salva)).setChecked(false)
                } else {
                    SavedSearch.saveSearch(params!!)
                    position = SavedSearch.allSavedSearch?.lastIndex ?: -1
                    toast("Parametri di ricerca salvati correttamente.", Toast.LENGTH_SHORT)
                }
                }
            CallAnalytics.getInstance(applicationContext).callRicercaSalvataggioAnalytics()
            // Cleared so the same ids are not merged into deletedItem again on the next save.
            deleteItemList.clear()

            } else {
                // Turning the switch off removes the saved entry at the position passed in, or
                // the one saved last from this screen.
                SavedSearch.removeSearch(position)
                position = -1
                toast("Salvataggio dei parametri di ricerca annullato.", Toast.LENGTH_SHORT)


            }


    }


    /**
     * Called by the adapter with the document id and row. The id is only remembered locally, and
     * it reaches the query as notDocs once the search is saved.
     */
    override fun deleteItem(value: String, position: Int) {
        viewAdapter?.removeItem(position)
        deleteItemList.add(value)
    }

    /**
     * Starts from an empty result list and builds a Moshi adapter for SearchResult. Each emission
     * of searchResult is a response whose body string is parsed here.
     */
    private fun setupViewModel() {

        showProgress()

        searchResultList = ArrayList<Document>()

        val moshiResponse  = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        adapterMoshi = moshiResponse.adapter<SearchResult>(object : TypeToken<SearchResult>() {}.type)

        risultatiRicercaViewModel.searchResult.observe(this, Observer {
            hideProgress()
            val searchResult = adapterMoshi.fromJson(it.body()!!.string())
            // A response counts only when success is true and documents is non-empty; a successful
            // empty page leaves the list as it is.
            if (searchResult?.success == true && !(searchResult?.data?.documents.isNullOrEmpty())) {
                (findViewById<TextView>(R.id.tv_no_result)).gone()
                recyclerView.visible()
                numeroRisultati = searchResult.data?.resultcount
                (findViewById<TextView>(R.id.numero_risultati_label)).text =
                    String.format(getString(R.string.risultati_ricerca_numero), searchResult.data?.resultcount!!.toString())
                        searchResultList!!.addAll(searchResult.data?.documents as ArrayList<Document>)
                        if (viewAdapter == null) {
                            viewAdapter = RisultatiRicercaAdapter(
                                this,
                                searchResultList!!,
                                this

                            )
                            recyclerView.adapter = viewAdapter
                        } else {
                            viewAdapter?.documentsArrayList = searchResultList!!
                            // When paging, the inserted range starts at the scroll listener's
                            // previousTotal: with 20 previous items and 40 now, rows 20 to 39 are
                            // announced.
                            if(viewAdapter?.reloadItems != true) {
                                viewAdapter!!.notifyItemRangeInserted(
                                    scrollListener.previousTotal,
                                    searchResultList!!.size - scrollListener.previousTotal
                                )
                            }else{
                                viewAdapter?.notifyDataSetChanged()
                            }
                        }

                    } else if (searchResult != null) {
                        // The no-result text shows only if nothing was loaded before, so an empty
                        // later page keeps the existing rows visible.
                        if(searchResultList.isNullOrEmpty()){
                        (findViewById<TextView>(R.id.tv_no_result)).visible()}
            }
        })


    }


    internal fun getParams(value: SearchRequestBody, indexStart: Int): HashMap<String, String> {

        val params: HashMap<String, String> = HashMap<String, String>()

        if (!value.keywords.isNullOrEmpty()) {
            params["keywords"] = value.keywords!!
        }

        params["startArticle"] = indexStart.toString()
        params["numArticles"] = value.numArticles.toString()

        if (!value.dateFrom.isNullOrEmpty()) {
            params["dateFrom"] = value.dateFrom!!
        } else {
            // A missing start date falls back to a fixed date string, and a missing end date uses
            // today in dd/MM/yyyy.
            params["dateFrom"] = "13/11/2011"
        }

        if (!value.dateTo.isNullOrEmpty()) {
            params["dateTo"] = value.dateTo!!
        } else {
            val simpleDateFormat: SimpleDateFormat =
                SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            params["dateTo"] = simpleDateFormat.format(System.currentTimeMillis())
        }

        if (!value.deletedItem.isNullOrEmpty()) {
            var deletedItemsIds = ""
            // Joins the hidden ids with commas: ["a", "b"] becomes "a,b,", and dropLast(1) removes
            // the trailing comma.
            for (id in value.deletedItem!!) {
                deletedItemsIds = deletedItemsIds + id + ","
            }
            params["notDocs"] = deletedItemsIds.dropLast(1)

        }

        if (value.orderBy.isNullOrEmpty()) {
            params["orderBy"] = SearchSorting.DATE_DESC.ordering
        } else {
            params["orderBy"] = value.orderBy!!
        }

        // filterMeta must be set on the request; unlike the other fields, it has no default.
        params["filterMeta"] = value.filterMeta!!

        return params


    }


    /**
     * Clears the list and requests from article 0 with the current params, so a new sort order
     * replaces the rows rather than appending to them.
     */
    private fun reloadSearch(){

        showProgress()

        searchResultList = ArrayList<Document>()

        risultatiRicercaViewModel.refreshSearchResult(getParams(params!!,0))
    }

    private fun onItemClicked(position: Int){

       if (fromSavedList)
           CallAnalytics.getInstance(applicationContext).callRichercheSalvateTabArticoloAnalytics(position.toString())
        else
            CallAnalytics.getInstance(applicationContext).callRicercaRisultatiClickAnalytics(params!!.keywords ?: "", position.toString())

        val doc = searchResultList!![position]
        // Documents whose docid contains "temadelgiorno" or "originals" open as downloaded
        // content; all others open in the page viewer at their page.
        if(doc.docid != null && (doc.docid!!.contains("temadelgiorno") || doc.docid!!.contains("originals"))){
            val url = doc?.lINK?.first()
            // The ids are cut from the link, without its extension, by length. For a 60-character
            // path, articleId is the last 36 characters (from index 24), and issueId is the last
            // 10 characters of the part before the final slash.
            val id = url.toString().substringBeforeLast(".")
            val lastSlash = id.length-36
            val articleId = id.substring(lastSlash)
            val idIssue = id.substringBeforeLast("/")
            val lastIssueSlash = idIssue.length-10
            val issueId = idIssue.substring(lastIssueSlash)

            val intentUrl :String
           if(doc.docid!!.contains("temadelgiorno")){
                intentUrl = getString(R.string.risultati_ricerca_open_temi_detail_link, URL_DEPLOY, issueId, articleId)
            }else{
                intentUrl = getString(R.string.risultati_ricerca_open_originals_detail_link, URL_DEPLOY, issueId, articleId)
            }
           openContentDetail(intentUrl)
        }else{
            // The issue is the publication timestamp cut from yyyyMMddHHmmss to yyyyMMdd, and the
            // first PAGE value becomes the page number.
            issue = Utility.reformatDate(doc?.pUBLICDATEN?.first().toString(), "yyyyMMddHHmmss", "yyyyMMdd")
            page = searchResultList?.get(position)?.pAGE?.first()!!
            openSfoglioFromIssue(this, "LL", "NZ", issue!!, page!!.toInt());
        }
    }

    /**
     * Blocks only when the device is offline and no ETag is stored under the zip file name guessed
     * from the URL. Otherwise, access depends on a non-empty subscribed list in the device status.
     */
    private fun openContentDetail(url: String){

       val fileName =  URLUtil.guessFileName(url, null, "application/zip")

        if (!Utility.isConnected(this) && SavedZipEtag.etag?.containsKey(fileName) != true) {
            this.alert(resources.getString(R.string.connection_error_title),
                    resources.getString(R.string.connection_error_msg))
            return
        }
        val deviceStatusResponse = AppSession.deviceStatusResponse
        if (deviceStatusResponse != null && !(deviceStatusResponse.subscribedList?.isEmpty()!!)) {
            contentUrlToOpen = null
            val intent = Intent(this, ContenutoDetailActivity::class.java)
            intent.putExtra("content_url", url)
            if(fileName != null) intent.putExtra("content_file_name", fileName)
            startActivity(intent)
        }else{
        // Remembered so that onActivityResult can retry it on request code 1003 with RESULT_OK.
        contentUrlToOpen = url
        openPaywall()
        }
    }


    /**
     * Runs in the activity's MainScope. The timone is loaded off the main thread, and the viewer
     * is built on the main thread with the search keywords passed as search text.
     */
    private fun openSfoglioFromIssue(context: Context, newspaper: String, edition: String, issue: String, pagina: Int = 1) {

        launch {
            val apiParams = ApiHandler.getInstance(application).buildDefaultParams()
            val timone = loadTimone(newspaper, edition, issue, apiParams)

            withContext(Dispatchers.Main)
            {
                if (timone != null) {
                    FlipperBuilder.getBuilder(URL_ENDPOINT, URL_DEPLOY, apiParams)
                            .setNewspaper(newspaper)
                            .setEdition(edition)
                            .setIssue(issue)
                            .setPagina(pagina)
                            .setTimone(timone)
                            .setSearchText(params!!.keywords)
                            .withBottomSheetThumb(true)
                            .withButtonSfoglio(true)
                            .build(context)
                } else {
                    // Without a timone, the requested issue and page are stored for a retry in
                    // onActivityResult, and then the paywall opens.
                    issueToOpen = Issue().apply {
                        fk_newspaper = newspaper
                        fk_edition = edition
                        this.issue = issue
                        pageToOpen = pagina
                    }

                    openPaywall()
                }
            }
        }
    }

    /**
     * Tries the API first, then a saved timone.json under filesDir/issues/newspaper/edition/issue.
     * It returns null when neither parses, because every failure is logged or printed instead of
     * thrown.
     */
    private suspend fun loadTimone(newspaper: String, edition: String, issue: String, params: HashMap<String, String?>): Timone? {
        return withContext(Dispatchers.Default) {

            var timone: Timone? = null

            try {

                val jsonString: String? = try {
                    CallApi.getInstance().getTimone(URL_ENDPOINT, newspaper, edition, issue, params)!!.toString()
                } catch (e: Exception) {
                    Timber.e(e)
                    null
                }


                // When the call failed, jsonString is null and Gson returns null for it, so
                // control falls through to the local file.
                val timoneResponse: TimoneResponse? = Gson().fromJson(jsonString, TimoneResponse::class.java)

                if (timoneResponse != null && timoneResponse.timone != null) {
                    timone = timoneResponse.timone
                }
                if (timone == null) {

                    try {

                        // Fall back to the timone saved locally for this issue
                        val path = "${filesDir}/issues/$newspaper/$edition/$issue"
                        var f = File(path)
                        if (!f.exists()) f.mkdirs()
                        val file = File("$path/timone.json")
                        val jsonString = FileUtility.readFromFile(file)
                        timone = Gson().fromJson(jsonString, Timone::class.java)


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
            timone
        }
    }


    /**
     * Request code 1000 with an OPEN_LOGIN extra starts the login. Request code 1003 retries the
     * pending issue first, or the pending content URL otherwise. Any result other than RESULT_OK
     * drops both pending targets.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode==1000) {
                if (data != null) {
                    if (data.getBooleanExtra("OPEN_LOGIN", false))
                        callToLogin()
                }
            }else if(requestCode==1003){

                if (issueToOpen != null) {
                    issueToOpen?.apply {
                        openSfoglioFromIssue(
                            this@RisultatiRicercaActivity,
                            fk_newspaper!!,
                            fk_edition!!,
                            issue!!, pageToOpen
                        )
                    }
                } else if (!contentUrlToOpen.isNullOrEmpty()) {

                    openContentDetail(contentUrlToOpen!!)
                }
            }
        } else {
            issueToOpen = null
            contentUrlToOpen = null
        }
    }


    /**
     * Always returns RESULT_OK to the caller and finishes without calling the superclass.
     */
    override fun onBackPressed() {

        setResult(Activity.RESULT_OK, null)
        finish()
    }

    fun showProgress() = (findViewById<View>(R.id.progressBar)).visible()

    fun hideProgress() = (findViewById<View>(R.id.progressBar)).gone()

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope so a running timone load does not open the viewer or the paywall
        // after the activity is gone.
        cancel()
    }


}
