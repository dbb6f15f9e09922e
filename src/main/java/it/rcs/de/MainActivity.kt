/*
 * Hosts the main tabbed screen: a six-page ViewPager driven by a TabLayout, a navigation drawer,
 * pull-to-refresh, and the routing that turns push notifications, search results and activity
 * results into opened issues, content or web pages. onCreate wires the local broadcast receivers,
 * view models and tabs, then calls loadViewModels to start every data refresh. Swipe-to-refresh
 * and the app lifecycle broadcast call loadViewModels again, guarded by the isLoading flag that
 * showProgress and hideProgress toggle. The issue or content URL being opened is remembered in
 * issueToOpen or contentUrlToOpen, so onActivityResult can reopen it when a result comes back OK;
 * any other result clears both. Push content from the launch intent is opened once the index call
 * reports back through onSuccess or onError, and pushOpenedCanonicalId keeps the same push from
 * being opened twice.
 */
package it.rcs.de

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.webkit.URLUtil
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation

import it.rcs.adv.AdView
import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.database.model.Issue
import it.rcs.de.core.AppLifecycleListener
import it.rcs.de.core.BasicActivity
import it.rcs.de.core.myApplicationContext
import it.rcs.de.core.prefs
import it.rcs.de.download.DownloadManager
import it.rcs.de.ui.adapter.TabViewPagerAdapter
import it.rcs.de.ui.contenuto.ContenutoDetailActivity
import it.rcs.de.ui.contenuto.ContenutoFragment
import it.rcs.de.ui.main.fragment.EdicolaFragment
import it.rcs.de.ui.main.fragment.HomeFragment
import it.rcs.de.ui.menu.fragment.LocalEditionFragment
import it.rcs.de.ui.menu.fragment.NotificheFragment
import it.rcs.de.ui.originals.OriginalsFragment
import it.rcs.de.ui.ricerca.RICERCA_RESULTS_REQUEST_CODE
import it.rcs.de.ui.ricerca.RicercaFragment
import it.rcs.de.ui.SplashScreen
import it.rcs.de.ui.viewmodel.ArchivesViewModel
import it.rcs.de.ui.viewmodel.BoxPromoViewModel
import it.rcs.de.ui.viewmodel.ContenutiViewModel
import it.rcs.de.ui.viewmodel.DeviceStatusViewModel
import it.rcs.de.ui.viewmodel.NewsstandsViewModel
import it.rcs.de.ui.viewmodel.NotificationsViewModel
import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.restapi.data.repository.SavedZipEtag
import it.rcs.restapi.data.repository.ZipRepository
import it.rcs.restapi.data.runa.model.request.RunaRequestBody
import it.rcs.sharedrcs.inappbilling.PurchaseActivity
import it.rcs.sharedrcs.webview.WebViewActivity
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.DSLog
import it.rcs.utility.Utility
import it.rcs.utility.extensions.alert
import it.rcs.utility.extensions.gone
import it.rcs.utility.extensions.visible

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.abs

import kotlinx.coroutines.cancel

/**
 * Acts as the ClickCallBackInterface for the archive index call made in loadViewModels, so
 * onSuccess and onError below run with that call's outcome.
 */
class MainActivity : BasicActivity(), LocalEditionFragment.OnListFragmentInteractionListener,
    ClickCallBackInterface<String, String> {

    /**
     * Opens zipped content by URL. The file name guessed from the URL is the key for both the
     * offline check and the detail screen. When offline, content is let through only if
     * SavedZipEtag already holds an entry for that file name. With no saved etags at all, the
     * null-safe comparison counts as missing and the connection alert is shown.
     */
    fun openContenuto(url: String?) {
        val fileName = URLUtil.guessFileName(url, null, "application/zip")
        if (!Utility.isConnected(this) && SavedZipEtag.getEtag()?.containsKey(fileName) != true) {
            alert(
                resources.getString(R.string.connection_error_title),
                resources.getString(R.string.connection_error_msg)
            )
            return
        }
        val deviceStatus = AppSession.deviceStatusResponse
        // Only a device status with a non-empty subscribed list opens the detail screen directly.
        // Clearing contentUrlToOpen here stops onActivityResult from opening the same content a
        // second time.
        if (deviceStatus != null && !deviceStatus.subscribedList?.isEmpty()!!) {
            contentUrlToOpen = null
            val myIntent = Intent(this, ContenutoDetailActivity::class.java)
            myIntent.putExtra("content_url", url)
            if (fileName != null) myIntent.putExtra("content_file_name", fileName)
            startActivity(myIntent)
        } else {
            // Without a subscription the URL is kept, so a later OK result for request code 1000
            // can call this method again with it.
            contentUrlToOpen = url
            openPaywall()
        }
    }

    /**
     * Fragment references are kept so loadViewModels can refresh two of them and the search page
     * can reset its fields. They stay null until setupTabViewPager runs.
     */
    private var contenutoFragment: ContenutoFragment? = null
    private var originalsFragment: OriginalsFragment? = null
    private var ricercaFragment: RicercaFragment? = null
    private var edicolaFragment: EdicolaFragment? = null
    /**
     * Created in onCreate before the first loadViewModels, which uses it for the assets zip call.
     */
    private lateinit var zipRepository: ZipRepository

    private lateinit var toggle: ActionBarDrawerToggle
    lateinit var dateCover: TextView

    lateinit var statusViewModel: DeviceStatusViewModel
    lateinit var viewPager: ViewPager
    private lateinit var nsViewModel: NewsstandsViewModel
    private lateinit var contenutiHomeViewModel: ContenutiViewModel
    private lateinit var boxPromoViewModel: BoxPromoViewModel
    /**
     * True from showProgress until hideProgress. While it is true, loadViewModels does nothing, so
     * overlapping refresh requests are dropped rather than queued.
     */
    private var isLoading: Boolean = false
    private lateinit var arViewModel: ArchivesViewModel
    private lateinit var ntViewModel: NotificationsViewModel
    private var tooltipSearch: Balloon? = null
    /**
     * The issue last passed to openSfoglioFromIssue. onActivityResult reopens it for request codes
     * 1000 and 1003, and any result that is not OK clears it.
     */
    private var issueToOpen: Issue? = null
    /**
     * URL of content that went to the paywall instead of opening. It is cleared when content opens
     * directly or when a result is not OK.
     */
    private var contentUrlToOpen: String? = null

    private fun currentTime(tvData: TextView) {
        // Formats the current moment in the device locale as the day without padding, the full
        // month name and a four-digit year.
        val sdf = SimpleDateFormat("d MMMM yyyy", Locale.getDefault())
        val currentDate = sdf.format(System.currentTimeMillis())
        tvData.text = currentDate
    }

    private fun loadAdv() {
        // The interstitial unit id is force-unwrapped, so AppSession must provide one whenever
        // showAdv returns true.
        if (AppSession.showAdv()) {
            AdView.loadInterstitial(this, AppSession.adUnitInterstitial!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started without the splash's menus (a tapped notification after the main screen has
        // gone): the app starts from the splash, which hands the push on.
        if (intent?.hasExtra("menus") != true) {
            startActivity(Intent(this, SplashScreen::class.java).putExtras(intent ?: Intent()))
            finish()
            return
        }

        setContentView(R.layout.activity_main)
        super.lockOrientation()
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        viewPager = findViewById(R.id.viewPager)

        // Receivers are registered before the menus and view models are set up; onDestroy
        // unregisters each of them.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            onAppNeedsRefresh, APP_LIFECYCLE_INTENT_FILTER
        )

        LocalBroadcastManager.getInstance(this).registerReceiver(
            purchaseComplete, PurchaseActivity.PURCHASE_COMPLETED_INTENT_FILTER
        )

        LocalBroadcastManager.getInstance(this).registerReceiver(
            receiverNormalPush, IntentFilter("PUSH_NORMAL_RECEIVED")
        )

        LocalBroadcastManager.getInstance(this).registerReceiver(
            receiverSilentPush, IntentFilter("PUSH_SILENT_RECEIVED")
        )

        LocalBroadcastManager.getInstance(this).registerReceiver(
            receiverOpenContent, IntentFilter("RICERCA_RESULTS_OPEN_CONTENT")
        )

        loadAdv()

        // initMenu receives the launch extras, which the check above guarantees contain the menus
        // entry.
        intent?.extras?.run {
            initMenu(this)
        }

        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            findViewById(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        // The toggle is added as a drawer listener and synced, so the toolbar icon matches the
        // drawer's open state.
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()

        dateCover = findViewById(it.rcs.lalettura.R.id.text_today_current_issue)
        currentTime(dateCover)

        //view model data
        statusViewModel = ViewModelProviders.of(this).get(DeviceStatusViewModel::class.java)
        // Every view model must exist before loadViewModels runs, since it calls into each of
        // them.
        nsViewModel = ViewModelProviders.of(this).get(NewsstandsViewModel::class.java)
        contenutiHomeViewModel = ViewModelProviders.of(this).get(ContenutiViewModel::class.java)
        boxPromoViewModel = ViewModelProviders.of(this).get(BoxPromoViewModel::class.java)
        arViewModel = ViewModelProviders.of(this).get(ArchivesViewModel::class.java)
        ntViewModel = ViewModelProviders.of(this).get(NotificationsViewModel::class.java)
        zipRepository = ZipRepository(this.application)

        // This first load runs before setupTabViewPager, so the two fragment refreshes inside it
        // are skipped by their safe calls.
        loadViewModels()

        setupTabViewPager()

        // Pull-to-refresh reuses the same loader, and hideProgress stops the spinner.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            DSLog.i("MainActivity", "onRefresh called from SwipeRefreshLayout")
            loadViewModels()
        }

        setDrawerSize(findViewById(R.id.drawer_container))
        setToolbarIcon()
        showAppBarDate()

        CallAnalytics.getInstance(applicationContext).setUserParameters()
    }

    /**
     * Only the call_index_step value triggers work: archives are refreshed with a limit of 53,
     * then any push carried by the launch intent is opened. The activity's stored intent is used,
     * and onNewIntent does not replace it. Every later refresh therefore reaches this point again
     * with the same extras, and the pushId check in openPushNotificationContentFromIntent keeps
     * that push from opening twice.
     */
    override fun onSuccess(value: String?) {
        if (value == "call_index_step") {
            arViewModel.refreshesArchives(limit = 53)
            openPushNotificationContentFromIntent(intent)
        }
    }

    /**
     * A failed index call still shows its message and then routes the pending push, so a tapped
     * notification is not lost when the index is unavailable.
     */
    override fun onError(value: String) {
        alert(value)
        openPushNotificationContentFromIntent(intent)
    }

    /**
     * Matches the lifecycle broadcast. Each such broadcast runs a full loadViewModels, which is
     * ignored if a load is already in progress.
     */
    val APP_LIFECYCLE_INTENT_FILTER = IntentFilter("APP_LIFECYCLE_BROADCAST")
    private val onAppNeedsRefresh: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            DSLog.d("SampleLifecycle", "MainActivity refresh")
            loadViewModels()
        }
    }

    private val purchaseComplete = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // After a completed purchase, the device status is fetched again with the drawer menu
            // passed in.
            statusViewModel.updateDeviceStatus(menuDrawer)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Push taps that reach this running activity carry PUSH_NORMAL_OPENED and are routed with
        // the new intent; other new intents are ignored.
        if (intent.extras?.containsKey("PUSH_NORMAL_OPENED") == true) {
            openPushNotificationContentFromIntent(intent)
        }
    }

    /**
     * Id of the last push routed to content. A push is opened only when its id differs, so the
     * same intent reaching this method from onSuccess, onError and onNewIntent opens its content
     * once.
     */
    private var pushOpenedCanonicalId = ""
    private fun openPushNotificationContentFromIntent(mIntent: Intent?) {
        val idx = mIntent?.extras ?: return
        // A push without an id is never opened.
        if (idx.getString("pushId") == null || idx.getString("pushId") == pushOpenedCanonicalId) return
        pushOpenedCanonicalId = idx.getString("pushId")!!

        // Unknown or missing types are ignored, but the id has already been recorded, so that push
        // is not tried again. For openFlipper, a missing page opens page 1.
        when (idx.getString("type")) {
            "breaking" -> openWebChild(idx.getString("WEBVIEW_FRAGMENT_EXTRA_URL"), needCtrl = true)
            "openFlipper" -> openSfoglioFromIssue(
                idx.getString("newspaper"),
                idx.getString("edition"),
                idx.getString("issue"),
                idx.getString("page")?.toInt() ?: 1
            )
            "editorial" -> {
                // Goes through openContenuto, so the offline and subscription checks apply as for
                // any other content.
                openContenuto(idx.getString("WEBVIEW_FRAGMENT_EXTRA_ZIP_URL"))
            }
        }
    }

    private val receiverSilentPush: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.extras
            if (result != null) {
                // Silent pushes start an issue download only when newspaper, edition and issue are
                // all present and non-empty. A missing or empty value in any of them drops the
                // push.
                result.getString("newspaper")?.takeIf { it.isNotEmpty() }?.let {
                    result.getString("edition")?.takeIf { it.isNotEmpty() }?.let {
                        result.getString("issue")?.takeIf { it.isNotEmpty() }?.let {
                            downloadIssue(
                                result.getString("newspaper")!!,
                                result.getString("edition")!!,
                                result.getString("issue")!!
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Held as a field so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    private val receiverNormalPush: BroadcastReceiver = NormalPushReceiver()

    /**
     * A push that is not silent has arrived: the notifications list is asked for again.
     */
    inner class NormalPushReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            ntViewModel.refreshNotifications()
        }
    }

    private val receiverOpenContent: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.extras
            if (result != null) {
                // Search results broadcast a URL to open; broadcasts without that extra are
                // ignored.
                if (result.getString("RICERCA_RESULTS_OPEN_CONTENT_URL") != null) {
                    openContenuto(result.getString("RICERCA_RESULTS_OPEN_CONTENT_URL"))
                }
            }
        }
    }

    private fun setupTabViewPager() {

        edicolaFragment = EdicolaFragment.newInstance()
        contenutoFragment = ContenutoFragment.newInstance()
        originalsFragment = OriginalsFragment.newInstance()
        ricercaFragment = RicercaFragment.newInstance()

        // The page order fixes the positions used by the tab listener, the moveTo methods and the
        // tooltip anchor: 0 home, 1 edicola, 2 contenuto, 3 originals, 4 ricerca, 5 notifications.
        val fragments = arrayListOf(
            HomeFragment.newInstance(0),
            edicolaFragment!!,
            contenutoFragment!!,
            originalsFragment!!,
            ricercaFragment!!,
            NotificheFragment.newInstance()
        )
        viewPager.apply {
            adapter = TabViewPagerAdapter(supportFragmentManager, fragments)
            // With six pages, a limit of 5 keeps every other page within range from any position,
            // so no page is torn down when switching tabs.
            offscreenPageLimit = 5
            this.addOnPageChangeListener(TabPageChangeListener(this@MainActivity, this@MainActivity.findViewById(R.id.tablayout)))
        }

        findViewById<TabLayout>(R.id.tablayout).addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tabs 2 and 3 may schedule the search tooltip half a second after the page
                // switch. Each tab asks its own check, which records today's day as soon as it
                // answers true.
                when(tab.position) {
                    0 -> {
                        this@MainActivity.moveToHome()
                        CallAnalytics.getInstance(applicationContext).callBtnHomeAnalytics()
                    }
                    1 -> {
                        this@MainActivity.moveToEdicola()
                        CallAnalytics.getInstance(applicationContext).callBtnEdicolaAnalytics()
                    }
                    2 -> {
                        this@MainActivity.moveToContenuto()
                        if (needToShowTooltipFromTemi()) {
                            Handler(Looper.getMainLooper()).postDelayed({
                                showRicercaTooltip()
                            }, 500)
                        }
                        CallAnalytics.getInstance(applicationContext).callNuoviContenutiAnalytics()
                    }
                    3 -> {
                        this@MainActivity.moveToOriginals()
                        if (needToShowTooltipFromOriginals()) {
                            Handler(Looper.getMainLooper()).postDelayed({
                                showRicercaTooltip()
                            }, 500)
                        }
                    }
                    4 -> {
                        this@MainActivity.moveToSearch()
                        ricercaFragment!!.resetFieldData()
                        CallAnalytics.getInstance(applicationContext).callBtnRicercaAnalytics()
                    }
                    5 -> {
                        this@MainActivity.moveToNotification()
                        CallAnalytics.getInstance(applicationContext).callBtnNotificheAnalytics()
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                // Reselecting a tab jumps straight back to its page without animation.
                viewPager.setCurrentItem(tab.position, false)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })
    }

    /**
     * Compares day-of-year numbers from the stored day and today. With a last day of 10, today 15
     * and an interval of 3, 5 >= 3 returns true and stores 15. Across a new year the distance is
     * abs(5 - 360) = 355. Because it stores today's day whenever it returns true, calling it
     * counts as showing the tooltip.
     */
    private fun needToShowTooltipFromTemi(): Boolean {
        val calendar = Calendar.getInstance()
        val lastDayShowed = prefs.tooltipTemiLastDayShowed
        val interval = AppSession.tooltipTemiShowDaysInterval

        if (abs(calendar.get(Calendar.DAY_OF_YEAR) - lastDayShowed) >= interval) {
            prefs.tooltipTemiLastDayShowed = calendar.get(Calendar.DAY_OF_YEAR)
            return true
        }

        return false
    }

    /**
     * Same rule as the Temi check but with its own stored day and interval, so both tabs can
     * trigger the shared tooltip on the same day.
     */
    private fun needToShowTooltipFromOriginals(): Boolean {
        val calendar = Calendar.getInstance()
        val lastDayShowed = prefs.tooltipOriginalsLastDayShowed

        val interval = AppSession.tooltipOriginalsShowDaysInterval

        if (abs(calendar.get(Calendar.DAY_OF_YEAR) - lastDayShowed) >= interval) {
            prefs.tooltipOriginalsLastDayShowed = calendar.get(Calendar.DAY_OF_YEAR)
            return true
        }

        return false
    }

    private fun showRicercaTooltip() {

        // The balloon is built once and reused; a request while it is already showing does
        // nothing.
        if (tooltipSearch == null) {
            val builder = Balloon.Builder(this)
                .setLayout(R.layout.ricerca_tooltip_layout)
                .setArrowSize(16)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowOrientation(ArrowOrientation.BOTTOM)
                .setOverlayPadding(2.0f)
                .setDismissWhenClicked(true)
                .setPadding(4)
                .setTextGravity(Gravity.FILL_VERTICAL)
                .setCornerRadius(12.0f)
                .setTextColor(ContextCompat.getColor(this, R.color.white))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setBalloonAnimation(BalloonAnimation.OVERSHOOT)

            tooltipSearch = builder.build()
        }

        if (tooltipSearch!!.isShowing.not()) {
            // Anchored above the tab at position 4, the search tab, so the TabLayout must hold at
            // least five tabs.
            tooltipSearch?.showAlignTop(findViewById<TabLayout>(R.id.tablayout).getTabAt(4)!!.view)
        }
    }

    /**
     * Scarico sfoglio
     */
    fun downloadIssue(newspaper: String, edition: String, issue: String) {

        // Downloads go through the shared DownloadManager queue, with a DownloadIssueListener
        // built from the issue value.
        val downloadManager = DownloadManager.getInstance(this.application)
        downloadManager.addItemToQueue(newspaper, edition, issue, 0, DownloadIssueListener((issue)))
    }

    fun openWebChild(url: String? = null, action: String? = null, needCtrl: Boolean = false) {
        val iWebActivity = Intent(this@MainActivity, WebViewActivity::class.java)
        // A non-blank action wins over the URL: the URL is then not passed and the control button
        // is always on. Otherwise the URL is passed, with needCtrl as the control flag.
        if (!action.isNullOrBlank()) {
            iWebActivity.putExtra("WEBVIEW_FRAGMENT_EXTRA_ACTION", action)
            iWebActivity.putExtra("ACTIVITY_WEBVIEW_CONTROL_BTN", true)
        } else {
            iWebActivity.putExtra("WEBVIEW_FRAGMENT_EXTRA_URL", url)
            iWebActivity.putExtra("ACTIVITY_WEBVIEW_CONTROL_BTN", needCtrl)
        }
        startActivity(iWebActivity)
    }

    fun openCorrierePlaystore() {
        // If the other app has no launch intent, starting it fails and the catch opens its store
        // listing instead.
        try {
            val intent: Intent? = packageManager.getLaunchIntentForPackage("it.rcs.corrierede")
            startActivity(intent)
        } catch (activityNotFoundException: Exception) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=it.rcs.corrierede")
                )
            )
        }
    }

    fun openLaLetturaPage() {
        // Opens a fixed web page in WebViewActivity with the control button on.
        val iWebActivity = Intent(this@MainActivity, WebViewActivity::class.java)
        iWebActivity.putExtra("WEBVIEW_FRAGMENT_EXTRA_URL", "https://www.daily-news.example/weekly/")
        iWebActivity.putExtra("ACTIVITY_WEBVIEW_CONTROL_BTN", true)
        startActivity(iWebActivity)
    }

    @Suppress("NestedBlockDepth")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK results are routed; anything else drops the pending issue and content
        // URL.
        if (resultCode == Activity.RESULT_OK){
            when(requestCode){
                RICERCA_RESULTS_REQUEST_CODE -> {
                    statusViewModel.updateDeviceStatus(menuDrawer)
                }
                // For request code 1000, the data flags are checked in a fixed order: terms,
                // privacy, login, then login after logout. Only the first flag set is handled. The
                // pending issue or content is reopened only when no flag is set or no data came
                // back.
                1000 -> {
                    CallAnalytics.getInstance(myApplicationContext).callConfermaAcquistoAbbonamentoAnalytics("", "")
                    if (data != null){
                        if ( data.getBooleanExtra("OPEN_TC", false)) {
                            val intentt = Intent(Intent.ACTION_VIEW)
                            intentt.data = Uri.parse(AppSession.urlTerms)
                            startActivity(intentt)

                        } else if ( data.getBooleanExtra("OPEN_PP", false)) {
                            val intentt = Intent(Intent.ACTION_VIEW)
                            intentt.data = Uri.parse(AppSession.urlPrivacy)
                            startActivity(intentt)

                        } else if ( data.getBooleanExtra("OPEN_LOGIN", false)) {
                            callToLogin()

                        } else if ( data.getBooleanExtra("OPEN_LOGIN_AFTER_LOGOUT", false)) {
                            val runaRequestBody = RunaRequestBody()
                            runaRequestBody.providerId = Params.getInstance()!!.keyRuna
                            runaRequestBody.applicationId = resources.getString(R.string.runa_application_id)
                            runaRequestBody.sessionId = AppSession.runaUserResponse?.sessionId


                            // showProgress also sets isLoading, so loadViewModels stays blocked
                            // until one of the callbacks below runs hideProgress.
                            showProgress()
                            // A logout link must be present in the stored user response. Success
                            // moves on to login, while failure only hides the progress.
                            viewModel.makeRunaCall(AppSession.runaUserResponse?.links?.logoutUser?.href!!, runaRequestBody, object: ClickCallBackInterface<String, String> {
                                override fun onSuccess(value: String?) {
                                    hideProgress()
                                    callToLogin()
                                }

                                override fun onError(value: String) {
                                    hideProgress()
                                }
                            })

                        } else {
                            // A pending issue takes precedence over pending content.
                            if (issueToOpen != null)
                                openSfoglioFromIssue(issueToOpen!!.fk_newspaper, issueToOpen!!.fk_edition, issueToOpen!!.issue, issueToOpen!!.pageToOpen)
                            else if (contentUrlToOpen != null)
                                openContenuto(contentUrlToOpen)
                        }
                    } else {
                        if (issueToOpen != null)
                            openSfoglioFromIssue(issueToOpen!!.fk_newspaper, issueToOpen!!.fk_edition, issueToOpen!!.issue, issueToOpen!!.pageToOpen)
                        else if (contentUrlToOpen != null)
                            openContenuto(contentUrlToOpen)
                    }
                }
                // Request code 1003 reopens only a pending issue, and only when the result carries
                // data.
                1003 -> {
                    data?.let {
                        if (issueToOpen != null)
                            openSfoglioFromIssue(issueToOpen!!.fk_newspaper, issueToOpen!!.fk_edition, issueToOpen!!.issue, issueToOpen!!.pageToOpen)
                    }
                }
            }
        } else {
            issueToOpen = null
            contentUrlToOpen = null
        }
    }

    /**
     * Starts every refresh at once without waiting for any of them: device status, newsstands,
     * assets zip, home feed, promo box, notifications, archive index and the two content
     * fragments. Several AppSession values are force-unwrapped here, so the session must be filled
     * before the first call.
     */
    fun loadViewModels(){
        if (!isLoading) {
            showProgress()
            statusViewModel.updateDeviceStatus(menuDrawer)
            nsViewModel.refreshesNewsstands()

            zipRepository.zipCall(AppSession.cdgAssetsZip!!, true)

            contenutiHomeViewModel.refreshesHomeRassegna(AppSession.urlFeed!!)
            boxPromoViewModel.getBoxPromo(AppSession.boxPromoLink)
            ntViewModel.refreshNotifications()
            // The activity is handed in as the callback, so the index result comes back through
            // onSuccess or onError.
            arViewModel.makeIndexCall(this@MainActivity)

            contenutoFragment?.refreshContent()
            originalsFragment?.refreshContent()

            // Stamped when the load starts, not when it finishes.
            AppLifecycleListener.refreshTimestamp = System.currentTimeMillis()
        }
    }

    fun openSfoglioFromIssue (newspaper: String?, edition: String?, issue: String?, pagina: Int = 1) {
        // Blank or missing identifiers return before anything is stored, so issueToOpen keeps its
        // previous value.
        if (newspaper.isNullOrBlank() || edition.isNullOrBlank() || issue.isNullOrBlank()) return
        issueToOpen = Issue()
        issueToOpen!!.fk_newspaper = newspaper
        issueToOpen!!.fk_edition = edition
        issueToOpen!!.issue = issue
        issueToOpen!!.pageToOpen = pagina
        // openIssue is called only after issueToOpen is filled, so onActivityResult can reopen the
        // same issue and page.
        openIssue(newspaper, edition, issue, pagina)
    }

    fun showProgress(){
        isLoading = true
        findViewById<View>(R.id.progress_layout).visible()
    }

    fun hideProgress(){
        // Clears isLoading so the next loadViewModels can run, and also stops the pull-to-refresh
        // spinner.
        isLoading = false
        findViewById<View>(R.id.progress_layout).gone()
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }


    override fun onBackPressed() {
        // While the drawer is open, back never reaches super: it is offered to the menu drawer,
        // and the drawer closes only if that returns true.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            if (menuDrawer.onBackPressed())
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }
        else super.onBackPressed()
    }

    fun moveToHome() {
        viewPager.setCurrentItem(0, false)
    }

    fun moveToEdicola() {
        viewPager.setCurrentItem(1, false)
    }

    fun moveToContenuto() {
        viewPager.setCurrentItem(2, false)
    }

    fun moveToOriginals() {
        viewPager.setCurrentItem(3, false)
    }

    fun moveToSearch() {
        viewPager.setCurrentItem(4, false)
        // Also resets the search fields, so every route to the search page starts with empty
        // fields.
        ricercaFragment!!.resetFieldData()
    }

    fun moveToNotification() {
        viewPager.setCurrentItem(5, false)
    }

    fun onBackClick() {
        onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // cancel stops the coroutine scope that the activity itself provides; the five receivers
        // registered in onCreate are then removed.
        this.cancel()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(onAppNeedsRefresh)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(purchaseComplete)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverSilentPush)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverNormalPush)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverOpenContent)
    }

    companion object {
        private const val TAG = "MainActivity"
    }
}
