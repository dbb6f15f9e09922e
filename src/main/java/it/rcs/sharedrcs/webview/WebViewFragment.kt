package it.rcs.sharedrcs.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment

import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.database.model.ContentItem
import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.restapi.data.repository.CookiesRepository
import it.rcs.sharedrcs.DimensioneTestoActivity
import it.rcs.sharedrcs.R
import it.rcs.sharedrcs.inappbilling.PurchaseActivity
import it.rcs.sharedrcs.photogallery.GalleryActivity
import it.rcs.sharedrcs.photogallery.GalleryItem
import it.rcs.sharedrcs.videoplayer.CustomVideoPlayer
import it.rcs.utility.PrefUtils
import it.rcs.utility.Utility
import it.rcs.utility.extensions.alert
import it.rcs.utility.extensions.gone
import it.rcs.utility.extensions.visible
import it.rcs.utility.tts.Tts

import java.io.Serializable
import java.util.Locale

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import timber.log.Timber

/**
 * Create it through newInstance so the argument keys read in onCreate are present; the view must
 * exist before any public method that calls requireView.
 */
class WebViewFragment : Fragment() {

    /**
     * Page address; when set to a non-empty value it wins over action and data.
     */
    private var url: String? = null
    /**
     * Service name looked up in AppSession.serviceResponse to find the URL to load.
     */
    private var action: String? = null
    /**
     * Raw HTML shown with loadData when neither url nor action is given.
     */
    private var data: String? = null
    /**
     * Prefix joined to each gallery image path coming from the page in openNativeGallery.
     */
    private var localPath: String? = null
    /**
     * When true the hosting activity must be a WebViewActivity, because the page callbacks cast to
     * it to update its buttons and progress view.
     */
    private var activityControls: Boolean = false
    /**
     * When true the fragment's own button bar is shown and kept in step with page navigation.
     */
    private var controls: Boolean = false
    private var prefs: PrefUtils? = null
    /**
     * False from onPageStarted until onPageFinished, so callers can tell whether the current page
     * has finished loading.
     */
    var loaded: Boolean = false
    private var contentItem: ContentItem? = null
    /**
     * Pending cookie fetch; replaced on each cookie load and cancelled when the view is destroyed.
     */
    private var cookiesJob: Job? = null

    /**
     * Copies the arguments into fields; missing keys leave nulls and false, which onViewCreated
     * treats as "no source" and "no controls".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            url = it.getString("WEBVIEW_FRAGMENT_EXTRA_URL")
            action = it.getString("WEBVIEW_FRAGMENT_EXTRA_ACTION")
            data = it.getString("WEBVIEW_FRAGMENT_EXTRA_DATA")
            localPath = it.getString("WEBVIEW_FRAGMENT_LOCAL_PATH")
            activityControls = it.getBoolean("ACTIVITY_WEBVIEW_CONTROL_BTN")
            controls = it.getBoolean("WEBVIEW_CONTROL_BTN")
            contentItem = it.getSerializable("WEBVIEW_FRAGMENT_CONTENT_ITEM") as ContentItem?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    /**
     * Sets up the button bar and then picks exactly one source in the order url, action, data; if
     * all three are empty nothing is loaded.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prefs = PrefUtils(requireContext())

        // The listeners are attached only when the bar is visible; otherwise the host steers
        // through wantBack, wantForward and wantReload.
        if (controls){
            requireView().findViewById<RelativeLayout>(R.id.btn_container).visible()
            setClickListeners()
        }else{
            requireView().findViewById<RelativeLayout>(R.id.btn_container).gone()
        }
        try {
            if (url != null && url != "") {
                setupWebView(url!!)

                Timber.e("URL: "+url)

            } else if (action != null && action != "") {
                Timber.e("ACTION: "+action)

                // Every service whose name matches the action calls setupWebView, so with
                // duplicate names the last match's load is the one that stays.
                if (AppSession.serviceResponse != null) {
                    for (services in AppSession.serviceResponse!!) {
                        if (services.name == action) {
                            setupWebView(services.url!!)
                        }
                    }
                }
            } else if (data != null && data != "") {
                // Passing true makes setupWebView treat the string as HTML content rather than a
                // URL.
                setupWebView(data!!, true)
                Timber.e("DATA: "+data)
            }
        } catch (e: Exception) {
            // Any exception here, including a null service URL, ends in a short toast instead of a
            // crash.
            e.printStackTrace()
            Toast.makeText(activity, "Error loading page, check your internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Wires the bar's back, forward and refresh buttons straight to the WebView's history and
     * reload.
     */
    private fun setClickListeners() {
        requireView().findViewById<ImageButton>(R.id.repo_back_button).setOnClickListener {
            requireView().findViewById<WebView>(R.id.webchild).goBack()
        }
        requireView().findViewById<ImageButton>(R.id.repo_forward_button).setOnClickListener {
            requireView().findViewById<WebView>(R.id.webchild).goForward()
        }
        requireView().findViewById<ImageButton>(R.id.repo_refresh_button).setOnClickListener {
            requireView().findViewById<WebView>(R.id.webchild).reload()
        }
    }

    /**
     * Host-side equivalent of the back button, for screens that draw their own controls.
     */
    fun wantBack(){
        requireView().findViewById<WebView>(R.id.webchild).goBack()
    }

    fun wantForward(){
        requireView().findViewById<WebView>(R.id.webchild).goForward()
    }

    fun wantReload(){
        requireView().findViewById<WebView>(R.id.webchild).reload()
    }

    /**
     * Configures the WebView, installs the bridge and client, then loads; data true means url
     * holds HTML markup to show instead of an address.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(url: String, data: Boolean = false) {
        Timber.v("WEBCHILD LOAD: "+url)

        // Zero is a fully transparent color, so the layout behind shows until the page paints.
        requireView().findViewById<WebView>(R.id.webchild).setBackgroundColor(0)
        if (requireView().findViewById<WebView>(R.id.webchild) != null) {
            requireView().findViewById<WebView>(R.id.webchild).settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // The true tag is read back in onPageFinished to decide whether to apply the font
            // size.
            requireView().findViewById<WebView>(R.id.webchild).tag = true
            requireView().findViewById<WebView>(R.id.webchild).settings.javaScriptEnabled = true
            requireView().findViewById<WebView>(R.id.webchild).settings.domStorageEnabled = true
            requireView().findViewById<WebView>(R.id.webchild).settings.cacheMode = WebSettings.LOAD_NO_CACHE
            requireView().findViewById<WebView>(R.id.webchild).settings.allowFileAccess = true
            requireView().findViewById<WebView>(R.id.webchild).settings.useWideViewPort = true
            requireView().findViewById<WebView>(R.id.webchild).settings.loadWithOverviewMode = true
            requireView().findViewById<WebView>(R.id.webchild).settings.builtInZoomControls = true
            requireView().findViewById<WebView>(R.id.webchild).settings.displayZoomControls = false
            // Page scripts reach WebAppInterface under the global name Android, e.g.
            // Android.pauseReading().
            requireView().findViewById<WebView>(R.id.webchild).addJavascriptInterface(WebAppInterface(requireContext()), "Android")

            requireView().findViewById<WebView>(R.id.webchild).webViewClient = object : WebViewClient() {
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                }

                // Back/forward buttons are enabled only when the history allows the move, and the
                // progress bar is shown while loading.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    loaded = false
                    if (controls && requireView().findViewById<ImageButton>(R.id.repo_back_button) != null && requireView().findViewById<ImageButton>(R.id.repo_forward_button) != null && requireView().findViewById<WebView>(R.id.webchild) != null && requireView().findViewById<ProgressBar>(R.id.repo_progress_view) != null) {
                        requireView().findViewById<ImageButton>(R.id.repo_back_button).isEnabled = requireView().findViewById<WebView>(R.id.webchild).canGoBack()
                        requireView().findViewById<ImageButton>(R.id.repo_forward_button).isEnabled = requireView().findViewById<WebView>(R.id.webchild).canGoForward()
                        requireView().findViewById<ProgressBar>(R.id.repo_progress_view).visible()
                    }

                    // Same update for buttons owned by the hosting WebViewActivity; each is
                    // touched only when it is non-null.
                    if (activityControls && activity != null) {
                        val activity = activity as WebViewActivity
                        if (activity.activityRepo_backButton != null && activity.activityRepo_forwardButton != null && requireView().findViewById<WebView>(R.id.webchild) != null && activity.activityRepo_progressView != null) {
                            activity.activityRepo_backButton!!.isEnabled = requireView().findViewById<WebView>(R.id.webchild).canGoBack()
                            activity.activityRepo_forwardButton!!.isEnabled = requireView().findViewById<WebView>(R.id.webchild).canGoForward()
                            activity.activityRepo_progressView!!.visible()
                        }
                    }
                }

                // When loading ends the stored font size is pushed into the page and the progress
                // indicators are hidden again.
                override fun onPageFinished(view: WebView, url: String) {
                    if (requireView().findViewById<WebView>(R.id.webchild) != null) {
                        // With a stored size of 18 the injected call is window.setFontSize("18");
                        // the page must define that function for it to have any effect.
                        if (view.tag as Boolean) {
                            requireView().findViewById<WebView>(R.id.webchild).loadUrl("javascript:window.setFontSize(\"" + prefs?.fontSize + "\")")
                        } else {
                            Toast.makeText(view.context, "Error, try again", Toast.LENGTH_SHORT).show()
                        }

                        // Set before the button updates so anyone reading loaded sees the finished
                        // state.
                        loaded = true
                        if (controls && requireView().findViewById<ImageButton>(R.id.repo_back_button) != null && requireView().findViewById<ImageButton>(R.id.repo_forward_button) != null && requireView().findViewById<WebView>(R.id.webchild) != null && requireView().findViewById<ProgressBar>(R.id.repo_progress_view) != null) {
                            requireView().findViewById<ImageButton>(R.id.repo_back_button).isEnabled = requireView().findViewById<WebView>(R.id.webchild).canGoBack()
                            requireView().findViewById<ImageButton>(R.id.repo_forward_button).isEnabled = requireView().findViewById<WebView>(R.id.webchild).canGoForward()
                            requireView().findViewById<ProgressBar>(R.id.repo_progress_view).gone()
                        }
                        if (activityControls) {
                            val activity = activity as WebViewActivity
                            if (activity.activityRepo_backButton != null && activity.activityRepo_forwardButton != null && requireView().findViewById<WebView>(R.id.webchild) != null && activity.activityRepo_forwardButton != null) {
                                activity.activityRepo_backButton!!.isEnabled = requireView().findViewById<WebView>(R.id.webchild).canGoBack()
                                activity.activityRepo_forwardButton!!.isEnabled = requireView().findViewById<WebView>(R.id.webchild).canGoForward()
                                activity.activityRepo_progressView!!.gone()
                            }
                        }
                    }
                }

                // Returning true stops the WebView from navigating to the link; returning false
                // lets any other URL load normally.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if(url.toString().startsWith("dsh://buy")) {
                        val uri = Uri.parse(url)
                        val productId = uri.getQueryParameter("product")?.toLowerCase(Locale.getDefault())
                        Timber.v("Paywall Start Purchasing product with code:%s", productId)

                        val purchaseIntent = Intent(activity, PurchaseActivity::class.java)
                        purchaseIntent.putExtra("SUBSCRIPTION_ID_KEY", productId)
                        // Started from the activity, so result codes 1001 and 1002 go to the
                        // activity's onActivityResult, not this fragment's.
                        activity?.startActivityForResult(purchaseIntent, 1001)
                        return true
                    }
                    else if(url == "dsh://restore") {
                        // Opens the purchase screen in restore mode rather than for a single
                        // product.
                        val restoreIntent = Intent(activity, PurchaseActivity::class.java)
                        restoreIntent.putExtra("RESTORE_KEY", true)
                        activity?.startActivityForResult(restoreIntent, 1002)
                        return true
                    }
                    else if(url == "dsh://changeaccount") {
                        // Hands OPEN_LOGIN_AFTER_LOGOUT back to the caller and closes the screen
                        // through the back action.
                        val data = Intent()
                        data.putExtra("OPEN_LOGIN_AFTER_LOGOUT", true)
                        activity?.setResult(Activity.RESULT_OK, data)
                        activity?.onBackPressed()
                        return true
                    }
                    else if(url == "dsh://login") {
                        val data = Intent()
                        data.putExtra("OPEN_LOGIN", true)
                        activity?.setResult(Activity.RESULT_OK, data)
                        activity?.onBackPressed()
                        return true
                    }
                    else if(url == "dsh://open.tc") {
                        // Terms and privacy links open AppSession's URLs in an external app
                        // through ACTION_VIEW.
                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse(AppSession.urlTerms)
                        startActivity(i)
                        return true
                    }
                    else if(url == "dsh://open.pp") {
                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse(AppSession.urlPrivacy)
                        startActivity(i)
                        return true
                    }
                    return false
                }
            }

            // HTML content goes through loadData; addresses containing the domain from
            // R.string.domain_corriere get cookies first, all others go through loadUrl.
            if (data) {
                requireView().findViewById<WebView>(R.id.webchild).loadData(url, "text/html", null)
            } else {
                if (url.contains(getString(R.string.domain_corriere))) {

                    setWebviewCookiesAndLoadUrl(url)

                } else {
                    loadUrl(url)
                }
            }

        }
    }

   /** Gestione dei cookies value, inserimento nel cookiemenager e successivamente caricamento della pagina */
    private fun setWebviewCookiesAndLoadUrl(url: String){
        // Third-party cookies are enabled for this WebView so pages that load content from other
        // domains can still send them.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(requireView().findViewById<WebView>(R.id.webchild), true)

        val hostActivity = requireActivity()
        val webView = requireView().findViewById<WebView>(R.id.webchild)
        // Cancelling the previous job stops an older fetch from loading a stale URL after a newer
        // one.
        cookiesJob?.cancel()
        // The repository fetch runs on the IO dispatcher; CookieManager and the WebView are
        // touched only after switching back to Main.
        cookiesJob = CoroutineScope(Dispatchers.IO).launch {
            val cookiesRepository =  CookiesRepository(hostActivity.application)
            val cookies = cookiesRepository.getCookies(hostActivity).await()

            withContext(Dispatchers.Main){
                // With no cookies the page loads at once; otherwise loading waits for the cookie
                // callbacks.
                if (cookies != null && cookies.size > 0) {
                    cookies.forEachIndexed { i, cookie ->
                        val domainCookie = "." + cookie.domain
                        // For a cookie named sid with value 42 and path / this builds "sid=42;
                        // path=/", set on the domain with a leading dot, e.g. ".example.com".
                        val strcookie = cookie.name + "=" + cookie.value + "; path=" + cookie.path

                        cookieManager.setCookie(domainCookie, strcookie, ValueCallback<Boolean>
                        {
                            // Only the callback of the last cookie starts the load; with three
                            // cookies that is index 2.
                            if(i == cookies.lastIndex) {
                                webView.loadUrl(url)

                            }
                        })
                    }
                } else {
                    webView.loadUrl(url)

                }
            }
        }
    }

    /**
     * Adds an Authorization header "Bearer <sessionId>" when a non-empty session id exists,
     * otherwise loads the URL plainly.
     */
    private fun loadUrl(url: String){
        val respUserLog = AppSession.runaUserResponse
        val sessionId =  if (respUserLog != null) respUserLog.sessionId else null

        if (sessionId != null && sessionId.isNotEmpty()){
            val extraHeaders = HashMap<String, String>()
            extraHeaders.put("Authorization", "Bearer $sessionId")

            requireView().findViewById<WebView>(R.id.webchild).loadUrl(url, extraHeaders);

        }else{

            requireView().findViewById<WebView>(R.id.webchild).loadUrl(url)
        }
    }

    /**
     * Cancelling here keeps the cookie coroutine from reaching the WebView after the view is gone.
     */
    override fun onDestroyView() {
        cookiesJob?.cancel()
        cookiesJob = null
        super.onDestroyView()
    }

    /**
     * Reading stops when the fragment is destroyed, as Tts is held outside this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        interruptTTS()
    }

    /**
     * Reads the share URL and subject from the page's meta tags through window.getMetaByName and
     * opens a share chooser.
     */
    fun share() {
        var url = ""
        // This result is only stored; the intent is built in the second callback and uses whatever
        // url holds when that callback runs.
        requireView().findViewById<WebView>(R.id.webchild).evaluateJavascript("javascript:window.getMetaByName(\"share_urlpage\")") { s -> url = s }
        requireView().findViewById<WebView>(R.id.webchild).evaluateJavascript("javascript:window.getMetaByName(\"share_subject\")") { s ->
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "laLettura: $s")
            sharingIntent.putExtra(Intent.EXTRA_TEXT, url)
            startActivity(Intent.createChooser(sharingIntent, "Share"))
        }

        // The share is logged under the WEBVIEW label only while an activity is attached.
        if (activity?.applicationContext != null) {
            CallAnalytics.getInstance(activity?.applicationContext!!).callShareBtnAnalytics("WEBVIEW")
        }
    }

    /**
     * Starts reading from the page side; the page then calls back into startReading with its text.
     */
    fun startTTS() {
        requireView().findViewById<WebView>(R.id.webchild).loadUrl("javascript:window.runTextToSpeech()")
    }

    /**
     * Does nothing when no Tts instance exists yet.
     */
    fun interruptTTS() {
        if (Tts.tts != null) Tts.interruptTTS()
    }

    /**
     * Pauses only when something is actually being spoken.
     */
    private fun pauseTTS() {
        if (Tts.tts != null && Tts.tts!!.isSpeaking) Tts.pauseTTS()
    }

    /**
     * Request code 311 matches the one used by openTextSettings, so returning from that screen
     * reapplies the saved font size.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // returning from the text size settings screen
        if (requestCode == 311) {
            requireView().findViewById<WebView>(R.id.webchild).loadUrl("javascript:window.setFontSize(\"" + prefs?.fontSize + "\")")
        }
    }

    inner class WebAppInterface(private val mContext: Context) {
        @JavascriptInterface
        fun startReading(json: Array<String>) {
            try {
                // The first call builds a Tts from the page's text array; later calls log the
                // audio event with the current url and resume the existing reader.
                if (Tts.tts == null) {
                    activity?.let { Tts(it, json) }
                } else {
                    CallAnalytics.getInstance(context!!.applicationContext).callSpecialiAudioAnalytics(url.toString())
                    Tts.resumeTTS()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JavascriptInterface
        fun pauseReading() {
            pauseTTS()
        }

        @JavascriptInterface
        fun stopReading() {
            interruptTTS()
        }

        @JavascriptInterface
        fun openTextSettings() {
            // POPUP_VIEW tells the settings screen whether the device is a tablet.
            val fontSize = Intent(mContext, DimensioneTestoActivity::class.java)
            fontSize.putExtra("POPUP_VIEW", Params.getInstance()!!.isTablet)
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult with code 311.
            startActivityForResult(fontSize, 311)
        }

        /**
         * Opens the given URL in a new WebViewActivity with its activity-level controls turned on.
         */
        @JavascriptInterface
        fun openNativeNavigation(url: String) {
            activity?.let {
                it.runOnUiThread {
                    val webview = Intent(activity, WebViewActivity::class.java)
                    webview.putExtra("WEBVIEW_FRAGMENT_EXTRA_URL", url)
                    webview.putExtra("ACTIVITY_WEBVIEW_CONTROL_BTN", true)
                    activity?.startActivity(webview)
                }
            }
        }

        /**
         * Expects JSON with url and titolo fields; parse errors are caught and only printed.
         */
        @JavascriptInterface
        fun openNativeVideo(json: String) {
            try {
                val obj = JSONObject(json)
                activity?.let {
                    it.runOnUiThread {
                        // Without a connection an alert is shown instead of starting the player.
                        if (Utility.isConnected(requireActivity())) {
                            val customVideo = Intent(activity, CustomVideoPlayer::class.java)
                            customVideo.putExtra("URL_VIDEO", obj.getString("url"))
                            customVideo.putExtra("TITLE_VIDEO", obj.getString("titolo"))
                            activity?.startActivity(customVideo)
                        } else {
                            activity?.let {
                                alert(it, activity?.resources?.getString(R.string.connection_error_title)!!,
                                        activity?.resources?.getString(R.string.connection_error_msg)!!)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Expects JSON with an elements array whose items carry full and didascalia.
         */
        @JavascriptInterface
        fun openNativeGallery(body: String) {
            try {
                val obj = JSONObject(body)
                val jsonArray = obj.getJSONArray("elements")
                val currentList: MutableList<GalleryItem> = mutableListOf()
                for (i in 0 until jsonArray.length()) {
                    val galleryItem = GalleryItem()
                    // The image path is joined to localPath, e.g. "/data/issue/" plus "img1.jpg"
                    // gives "/data/issue/img1.jpg".
                    galleryItem.url = (localPath + jsonArray.getJSONObject(i).getString("full"))
                    galleryItem.description = jsonArray.getJSONObject(i).getString("didascalia")
                    currentList.add(galleryItem)
                }

                // The list is built on the bridge thread and only the activity start runs on the
                // UI thread.
                activity?.let {
                    it.runOnUiThread {
                        val galleryActivity = Intent(mContext, GalleryActivity::class.java)
                        galleryActivity.putExtra("items", currentList as Serializable)
                        galleryActivity.putExtra("content_data", contentItem as Serializable?)
                        startActivity(galleryActivity)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds the fragment with its source and control options stored as arguments.
     */
    companion object {
        @JvmStatic
        fun newInstance(
                url: String? = null,
                action: String? = null,
                data: String? = null,
                activityControl: Boolean = false,
                controls: Boolean = false,
                localPath: String? = null,
                contentItem: ContentItem? = null
        ) =
            WebViewFragment().apply {
                // The keys here must match the ones read in onCreate, or the value is silently
                // lost.
                arguments = Bundle().apply {
                    putString("WEBVIEW_FRAGMENT_EXTRA_URL", url)
                    putString("WEBVIEW_FRAGMENT_EXTRA_ACTION", action)
                    putString("WEBVIEW_FRAGMENT_EXTRA_DATA", data)
                    putBoolean("ACTIVITY_WEBVIEW_CONTROL_BTN", activityControl)
                    putBoolean("WEBVIEW_CONTROL_BTN", controls)
                    putString("WEBVIEW_FRAGMENT_LOCAL_PATH", localPath)
                    putSerializable("WEBVIEW_FRAGMENT_CONTENT_ITEM", contentItem)
                }
            }
    }
}
