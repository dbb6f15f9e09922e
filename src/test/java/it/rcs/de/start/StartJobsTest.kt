/*
 * Runs the app in Robolectric against the StandIn server on localhost:8976, from launch to a
 * settled main screen, and then checks the tabs, pull-to-refresh, toolbar login, the drawer's
 * pages and Back, the search tooltip, received and tapped pushes, and ad loading. Most tests reach
 * MainActivity through mainScreen, which waits for the progress overlay to go and drains the
 * starts recorded on the way, so later start checks see only what the test itself caused. All
 * waiting goes through until, which advances the app in 50 ms steps through AppStart.run and fails
 * after 15 seconds. Tests that change state on the server or in the session record it in served or
 * subscribed so that tearDown can undo it.
 */
package it.rcs.de.start

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage
import it.rcs.AppStart
import it.rcs.AppTest
import it.rcs.adv.AdView
import it.rcs.database.model.Menus
import it.rcs.de.MainActivity
import it.rcs.de.R
import it.rcs.de.core.prefs
import it.rcs.de.ui.SplashScreen
import it.rcs.de.ui.login.LoginActivity
import it.rcs.de.ui.login.MainLoginFragment
import it.rcs.de.ui.main.fragment.HomeFragment
import it.rcs.de.ui.menu.fragment.ImpostazioneFragment
import it.rcs.de.ui.menu.fragment.MenuMainFragment
import it.rcs.de.utils.notifications.MessagingService
import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.restapi.data.runa.RunaRepository
import it.rcs.restapi.data.runa.model.request.ActivationOptions
import it.rcs.restapi.data.runa.model.request.DoubleOptin
import it.rcs.restapi.data.runa.model.request.Privacy
import it.rcs.restapi.data.runa.model.request.RunaRequestBody
import it.rcs.restapi.data.runa.model.request.User
import it.rcs.database.model.Service
import it.rcs.server.StandIn
import it.rcs.sharedrcs.webview.WebViewActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import org.robolectric.util.ReflectionHelpers
import java.util.Calendar
import java.util.UUID

/**
 * The start and the main shell, from the launcher on the stand-in server: start, main screen,
 * drawer, a received push, a tapped push, ads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartJobsTest : AppTest() {

    /**
     * Assigned again before each test, so every helper and test reads the Application of the
     * current run.
     */
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = StandIn.app()
    }

    /** The configuration as the server gave it, where a test changed it. */
    private var served: List<Service>? = null

    /** A subscription that a test gave (the server lives for the whole JVM). */
    private var subscribed: String? = null

    @After
    fun tearDown() {
        // Removes the subscription the drawer test added, so that later tests again find nobody
        // subscribed; the paywall test relies on this.
        subscribed?.let { StandIn.serverCall("removeSubscription", it) }
        // Runs after every test, so each one starts signed out, as the toolbar and drawer checks
        // expect.
        AppSession.resetLoginStatus(app)
        // Saves the configuration back and derives the session values from it again; without the
        // reload, showAdv would stay on for the tests that follow.
        served?.let { AppSession.saveServiceResponse(it); AppSession.loadServicesValues() }
    }

    /** The main screen once its first load is over (the progress overlay gone). */
    private fun mainScreen(launch: Intent? = null): MainActivity {
        // When launch is given, the app starts from that intent, for example a launcher intent
        // carrying push extras; the cast fails if the screen reached is not a MainActivity.
        val main = AppStart.toMainScreen(launch) as MainActivity
        // The overlay turns GONE only once the first load is over, so views and fragments checked
        // afterwards are already filled.
        until { main.findViewById<View>(R.id.progress_layout).visibility == View.GONE }
        // the starts on the way (the splash's) are left behind
        while (shadowOf(main).nextStartedActivityForResult != null) continue
        return main
    }

    /**
     * Checks done before it first advances the app, so a condition that already holds returns at
     * once.
     */
    private fun until(done: () -> Boolean) {
        // The deadline is wall-clock time, not the time AppStart.run advances, so a slow machine
        // gets fewer steps within the 15 seconds.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            // On timeout, check throws an IllegalStateException with the message "timed out",
            // which fails the test.
            check(System.currentTimeMillis() < end) { "timed out" }
            AppStart.run(50)
        }
    }

    private fun nextStarted(activity: Activity): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the start it returns, so also keeps it in intent; otherwise
        // the matching start would be lost when the loop ends.
        until { shadowOf(activity).nextStartedActivity.also { intent = it } != null }
        return intent!!
    }

    /**
     * The launcher intent of the app's own package, with extras added, as when the system opens
     * the app from a push it displayed itself.
     */
    private fun launcher(extras: Bundle) = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtras(extras)

    /**
     * RemoteMessage reads this Bundle as the FCM data; keys starting with gcm.n. become its
     * notification fields, and google.message_id becomes its message id.
     */
    private fun push(vararg data: Pair<String, String>) = RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } })

    /**
     * Served by the local server; the tests compare it with the URL extras that push handling
     * passes on.
     */
    private val page = "http://localhost:8976/pages/terms.html"

    @Test
    fun startLoadsConfigurationAndMenusAsksForNotificationsThenOpensTheMainScreen() {
        val reached = mutableListOf<Activity>()
        // The callback records each activity reached on the way, so single() below checks that
        // exactly one screen, the splash, came before the main screen.
        val main = AppStart.toMainScreen { reached.add(it) }

        val splash = reached.single() as SplashScreen
        assertTrue(splash.isFinishing)
        // The splash asked for exactly one permission, POST_NOTIFICATIONS.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(splash).lastRequestedPermission.requestedPermissions.toList())
        assertTrue(prefs.notifyMe)
        // the configuration's URLs point back at the server
        assertTrue(AppSession.urlFeed!!.startsWith("http://localhost:8976/"))
        // The splash hands the menus to the main screen as a parcelable extra named "menus", in
        // the order the server gave them, with "Main" first.
        val menus = main.intent.getParcelableExtra<Menus>("menus")!!
        assertEquals("Main", menus.menus!!.first()!!.name)
    }

    // a launch from a push the system displayed carries the FCM data as extras
    @Test
    fun aLaunchWithPushExtrasRoutesThemToTheMainScreenWhichOpensThePage() {
        val main = mainScreen(launcher(Bundle().apply {
            putString("type", "breaking"); putString("url", page); putString("google.message_id", "m1")
        }))

        // The push's google.message_id reaches the main screen as the pushId extra.
        assertEquals("m1", main.intent.getStringExtra("pushId"))
        val web = nextStarted(main)
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(page, web.getStringExtra("WEBVIEW_FRAGMENT_EXTRA_URL"))
        // The web page opens with its control buttons turned on.
        assertTrue(web.getBooleanExtra("ACTIVITY_WEBVIEW_CONTROL_BTN", false))
    }

    @Test
    fun mainScreenHasSixTabsRefreshesOnPullAndOffersLogin() {
        val main = mainScreen()
        val tabs = main.findViewById<TabLayout>(R.id.tablayout)
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(6, tabs.tabCount)
        // The tab count and the pager's page count must match for the two to stay in step.
        assertEquals(6, pager.adapter!!.count)

        // Checks the sync both ways: a tab click moves the pager at once, while moving the pager
        // selects its tab only after the app has run for a moment.
        tabs.getTabAt(1)!!.view.performClick()
        assertEquals(1, pager.currentItem)
        pager.currentItem = 3
        AppStart.run(100)
        assertEquals(3, tabs.selectedTabPosition)

        // pull-to-refresh: the overlay shows while the main screen loads again
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(main.findViewById(R.id.swipeRefreshLayout), "mListener").onRefresh()
        // Waiting for VISIBLE first makes sure the GONE check below sees the end of the new load,
        // not the state from before it started.
        until { main.findViewById<View>(R.id.progress_layout).visibility == View.VISIBLE }
        until { main.findViewById<View>(R.id.progress_layout).visibility == View.GONE }
        // The spinner has stopped once the load is over.
        assertFalse(main.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)

        // signed out: the toolbar offers login
        val login = main.findViewById<View>(R.id.img_profilo_login)
        assertEquals(View.VISIBLE, login.visibility)
        // The registered-user icon is INVISIBLE rather than GONE, so it keeps its place in the
        // toolbar.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.img_profilo_registrato).visibility)
        login.performClick()
        // Robolectric records the start for result instead of performing it; it carries the login
        // action and request code 1003.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, started.intent.component!!.className)
        assertEquals("action.login", started.intent.getStringExtra("loginaction"))
        assertEquals(1003, started.requestCode)
    }

    @Test
    fun drawerShowsLoginWhenSignedOutAndTheAccountOnceSignedIn() {
        val main = mainScreen()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // The drawer was opened by the first ImageButton in the toolbar, the navigation button;
        // its slide finishes only over the drawn frames.
        frames(main)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        // The navigation view lives in the MenuMainFragment tagged "main".
        val nav = (main.supportFragmentManager.findFragmentByTag("main") as MenuMainFragment).navigation_view
        // Signed out, login and register are shown and logout is hidden.
        assertTrue(nav.menu.findItem(R.id.nav_menu_login).isVisible)
        assertTrue(nav.menu.findItem(R.id.nav_menu_registrati).isVisible)
        assertFalse(nav.menu.findItem(R.id.nav_menu_logout).isVisible)
        // the server's entries come first: "Edicola" moves to its tab and closes the drawer
        (nav.menu as MenuBuilder).performItemAction(nav.menu.getItem(1), 0)
        frames(main)
        // The server's item at index 1 selects pager page 1.
        assertEquals(1, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        // the login entry opens the login screen; signing in there comes back as RESULT_OK
        val email = "u" + UUID.randomUUID().toString().take(8) + "@example.com"
        // The random address keeps each run a new user on the long-lived server; register requires
        // HTTP 200 from the registration call.
        register(email, "secret-5")
        (nav.menu as MenuBuilder).performItemAction(nav.menu.findItem(R.id.nav_menu_login), 0)
        // The login entry also starts for result; the test launches that intent itself, since
        // Robolectric does not start recorded activities.
        val toLogin = shadowOf(main).nextStartedActivityForResult
        val login = AppStart.launch(toLogin.intent) as LoginActivity
        // the login screen first fetches the login service's links: its button waits for them
        val form = login.supportFragmentManager.fragments.first { it is MainLoginFragment }
        until { ReflectionHelpers.getField<String>(form, "loginUrl").isNotEmpty() }
        login.findViewById<android.widget.EditText>(R.id.email).setText(email)
        login.findViewById<android.widget.EditText>(R.id.password).setText("secret-5")
        login.findViewById<View>(R.id.btn_login).performClick()
        // The login screen finishes once sign-in succeeds; its result code and intent are then
        // delivered to the main screen as the answer to toLogin.
        until { login.isFinishing }
        shadowOf(main).receiveResult(toLogin.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        // Gives the main screen time to update the drawer from that result.
        AppStart.run(300)

        assertFalse(nav.menu.findItem(R.id.nav_menu_login).isVisible)
        // Signed in, the user state entry shows the email, and logout and devices appear.
        assertEquals(email, nav.menu.findItem(R.id.nav_menu_user_state).title.toString())
        assertTrue(nav.menu.findItem(R.id.nav_menu_logout).isVisible)
        assertTrue(nav.menu.findItem(R.id.nav_menu_dispositivi).isVisible)
        // Without a subscription, the subscription entry shows drawer_menu_impostazione_abbonati.
        assertEquals(main.getString(R.string.drawer_menu_impostazione_abbonati), nav.menu.findItem(R.id.nav_menu_abbonati).title)
        // once the user is subscribed, the next refresh turns the subscription entry to the subscriber's
        subscribed = email.also { StandIn.serverCall("addSubscription", it) }
        // Another pull-to-refresh makes the main screen reload the user's state from the server.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(main.findViewById(R.id.swipeRefreshLayout), "mListener").onRefresh()
        until { nav.menu.findItem(R.id.nav_menu_abbonati).title == main.getString(R.string.drawer_menu_impostazione_abbonamento) }
        // the toolbar's profile icon now opens the drawer on the settings page
        val profile = main.findViewById<View>(R.id.img_profilo_registrato)
        assertEquals(View.VISIBLE, profile.visibility)
        profile.performClick()
        frames(main)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // The settings page is the fragment tagged "open.impostazioni"; its own navigation view
        // also shows the signed-in email.
        val settings = main.supportFragmentManager.findFragmentByTag("open.impostazioni") as ImpostazioneFragment
        assertTrue(settings.isVisible)
        assertEquals(email, settings.impostazione_navigation_view.menu.findItem(R.id.nav_menu_user_state).title.toString())
    }

    // with the drawer open, Back walks its pages back to the first before closing it
    @Test
    fun backClosesTheDrawerPageByPage() {
        val main = mainScreen()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        val nav = (main.supportFragmentManager.findFragmentByTag("main") as MenuMainFragment).navigation_view
        // Opens the drawer through menuDrawer instead of the toolbar button.
        main.menuDrawer.openMenu()
        frames(main)
        (nav.menu as MenuBuilder).performItemAction((0 until nav.menu.size()).map { nav.menu.getItem(it) }.first { it.title == "Impostazioni" }, 0)
        AppStart.run(200)
        // The entry chosen by its title "Impostazioni" shows the fragment tagged
        // "open.impostazioni".
        val settings = main.supportFragmentManager.findFragmentByTag("open.impostazioni")!!
        assertTrue(settings.isVisible)

        // The first Back leaves the settings page for the drawer's main page and keeps the drawer
        // open.
        main.onBackPressed()
        AppStart.run(200)
        assertFalse(settings.isVisible)
        assertTrue(main.supportFragmentManager.findFragmentByTag("main")!!.isVisible)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        // The second Back, from the first page, closes the drawer and does not finish the
        // activity.
        main.onBackPressed()
        frames(main)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)
    }

    // the search tooltip shows on the themes and originals tabs at most once every interval days
    @Test
    fun searchTooltipShowsOnceAnInterval() {
        val main = mainScreen()
        // Worked example: if today is day 100 and the interval is N days, Temi was last shown on
        // day 100 minus N, so it is due, while Originals was last shown on day 99.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        prefs.tooltipTemiLastDayShowed = today - AppSession.tooltipTemiShowDaysInterval
        prefs.tooltipOriginalsLastDayShowed = today - 1
        val tabs = main.findViewById<TabLayout>(R.id.tablayout)

        tabs.getTabAt(3)!!.view.performClick()
        AppStart.run(700)
        // Tab 3 leaves the Originals day at 99 and creates no popup, since the interval has not
        // passed.
        assertEquals(today - 1, prefs.tooltipOriginalsLastDayShowed)
        assertNull(shadowOf(app).latestPopupWindow)

        tabs.getTabAt(2)!!.view.performClick()
        AppStart.run(700)
        // Tab 2 writes today's day, 100 in the example, and shows the popup.
        assertEquals(today, prefs.tooltipTemiLastDayShowed)
        assertTrue(shadowOf(app).latestPopupWindow!!.isShowing)
    }

    /** The frames the system draws while the drawer slides (it settles as it is drawn). */
    private fun frames(activity: Activity) = repeat(15) {
        // Fifteen rounds of 20 ms each, about 300 ms of app time, with a full draw of the window
        // after each.
        AppStart.run(20)
        // createBitmap needs a non-zero size, which the window has from the screen qualifiers in
        // @Config.
        activity.window.decorView.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
    }

    /** A user of the stand-in login service, registered as the registration screen does. */
    private fun register(email: String, password: String) = runBlocking {
        // Fetches the login service's links first, because the registration address comes from
        // links.register.
        val links = RunaRepository.getInstance(app).getRunaLink()!!.body()!!.links!!
        val body = RunaRequestBody().apply {
            providerId = Params.getInstance()!!.keyRuna
            applicationId = app.getString(R.string.runa_application_id)
            this.email = email
            user = User(email, null, "F", Privacy(true, false, false), null, null, ActivationOptions(DoubleOptin(false)),
                null, null, null, null, password)
        }
        // Posts the body to the registration link; any status other than 200 fails the calling
        // test.
        assertEquals(200, RunaRepository.getInstance(app).makeRunaCall(links.register!!.href!!, body)!!.code())
    }

    @Test
    fun aReceivedPushShowsANotificationAndASilentOneIsBroadcast() {
        val main = mainScreen()
        val silent = mutableListOf<Intent>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { silent.add(intent) }
        }
        // Listens on the local broadcast that the messaging service sends for silent pushes.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter("PUSH_SILENT_RECEIVED"))
        // Robolectric creates the service and runs its onCreate, so onMessageReceived can be
        // called directly.
        val service = Robolectric.setupService(MessagingService::class.java)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

        service.onMessageReceived(push("google.message_id" to "m20", "gcm.n.e" to "1", "gcm.n.title" to "Ultima ora",
            "gcm.n.body" to "Il testo", "type" to "breaking", "url" to page))

        // A push with notification fields gives exactly one notification, titled and worded from
        // gcm.n.title and gcm.n.body.
        val shown = notifications.allNotifications.single()
        assertEquals("Ultima ora", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Il testo", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The tap intent reopens MainActivity with the message id as pushId and the page as the
        // web URL extra.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("m20", tap.getStringExtra("pushId"))
        assertEquals(page, tap.getStringExtra("WEBVIEW_FRAGMENT_EXTRA_URL"))
        assertTrue(silent.isEmpty())

        // A silentDownload push shows nothing: the count stays at one.
        service.onMessageReceived(push("type" to "silentDownload", "newspaper" to "LL", "edition" to "NZ", "issue" to "20240512"))
        AppStart.run(100)
        assertEquals(1, notifications.allNotifications.size)
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver)
        // Instead it is broadcast with its fields; the receiver was removed before the check, so
        // it got exactly one intent.
        assertEquals("20240512", silent.single().getStringExtra("issue"))
        assertFalse(main.isFinishing)
    }

    @Test
    fun aTappedPushOpensItsTargetOnTheRunningMainScreen() {
        val main = mainScreen()
        // Sends the same kind of push as above to obtain the exact intent its notification would
        // deliver.
        val service = Robolectric.setupService(MessagingService::class.java)
        service.onMessageReceived(push("google.message_id" to "m21", "gcm.n.e" to "1", "gcm.n.title" to "T",
            "gcm.n.body" to "B", "type" to "breaking", "url" to page))
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // onNewIntent is protected in Activity, so the test calls it through ReflectionHelpers, as
        // the system does with a singleTop activity.
        val tap = shadowOf(shown.contentIntent).savedIntent

        // MainActivity is singleTop and the intent clears the top: the running one gets it
        ReflectionHelpers.callInstanceMethod<Unit>(Activity::class.java, main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent::class.java, tap))

        // The running main screen opens the page itself.
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(page, web.getStringExtra("WEBVIEW_FRAGMENT_EXTRA_URL"))
        // the same push tapped again opens nothing more
        ReflectionHelpers.callInstanceMethod<Unit>(Activity::class.java, main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent::class.java, tap))
        assertNull(shadowOf(main).nextStartedActivity)
    }

    // tapped once the main screen has gone, the push starts the app from the splash and still opens
    @Test
    fun aTappedPushWithNoMainScreenStartsFromTheSplashAndOpensItsTarget() {
        // Built by hand with PUSH_NORMAL_OPENED and the extras a notification's tap intent
        // carries.
        val tap = Intent(app, MainActivity::class.java).putExtras(Bundle().apply {
            putBoolean("PUSH_NORMAL_OPENED", true); putString("pushId", "m22"); putString("type", "breaking")
            putString("WEBVIEW_FRAGMENT_EXTRA_URL", page)
        })

        // With no main screen to receive it, this MainActivity finishes at once and starts the
        // splash.
        val bare = AppStart.launch(tap)
        assertTrue(bare.isFinishing)
        // The splash intent goes through the usual start, which carries the push on to the new
        // main screen.
        val main = mainScreen(nextStarted(bare).also { assertEquals(SplashScreen::class.java.name, it.component!!.className) })

        // The drawer is set up before the page opens, so the shell behind the web page is
        // complete.
        assertNotNull(main.menuDrawer)
        val web = nextStarted(main)
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(page, web.getStringExtra("WEBVIEW_FRAGMENT_EXTRA_URL"))
    }

    // the other types; nobody is subscribed, so content and issues open the paywall
    @Test
    fun tappedPushesByTypeOpenThePaywallWithoutASubscriptionAndAnUnknownTypeNothing() {
        val main = mainScreen()
        // Sends a tap intent of the given type and extras to the running main screen, the same way
        // the system delivers one.
        fun tap(id: String, type: String, vararg extras: Pair<String, String>) = ReflectionHelpers.callInstanceMethod<Unit>(
            Activity::class.java, main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent::class.java,
                Intent(app, MainActivity::class.java).putExtras(Bundle().apply {
                    putBoolean("PUSH_NORMAL_OPENED", true); putString("pushId", id); putString("type", type)
                    extras.forEach { putString(it.first, it.second) }
                })))

        // An editorial push with a zip URL, for a user without a subscription, opens the paywall
        // page for result with request code 1000.
        tap("e1", "editorial", "WEBVIEW_FRAGMENT_EXTRA_ZIP_URL" to "http://localhost:8976/deploy/zip/tema-1.zip")
        val paywall = shadowOf(main).nextStartedActivityForResult
        assertEquals(1000, paywall.requestCode)
        assertTrue(paywall.intent.getStringExtra("WEBVIEW_FRAGMENT_EXTRA_URL")!!.contains("paywall"))

        tap("f1", "openFlipper", "newspaper" to "LL", "edition" to "NZ", "issue" to "20240512", "page" to "2")
        var issuePaywall: ShadowActivity.IntentForResult? = null
        // For an issue the paywall opens only later, after more app time, so the test waits for
        // it.
        until { shadowOf(main).nextStartedActivityForResult.also { issuePaywall = it } != null }
        assertEquals(1000, issuePaywall!!.requestCode)
        assertTrue(issuePaywall!!.intent.getStringExtra("WEBVIEW_FRAGMENT_EXTRA_URL")!!.contains("paywall"))

        // An unknown type starts nothing, even after 300 ms.
        tap("x1", "unknown")
        AppStart.run(300)
        assertNull(shadowOf(main).nextStartedActivityForResult)
    }

    @Test
    fun adsLoadOnlyWhenTheConfigurationAllowsAndANoFillLeavesTheHomeWhole() {
        val main = mainScreen()
        // By default the configuration keeps ads off, and the banner has no ad unit set.
        assertFalse(AppSession.showAdv())
        assertNull(banner(main).adUnitId)

        // the configuration turns ads on: a new main screen asks for the banner, which doesn't fill
        served = AppSession.serviceResponse!!
        // Adding these three entries turns on ads and names the banner and interstitial units.
        AppSession.saveServiceResponse(served!! + listOf(
            Service("showAdv", "true"), Service("adUnitBanner", "/1/banner"), Service("adUnitInterstitial", "/1/interstitial")))
        AppSession.loadServicesValues()
        // A new main screen is needed because the running one built its home before ads were
        // turned on.
        val second = AppStart.launch(main.intent) as MainActivity
        until { second.findViewById<View>(R.id.progress_layout).visibility == View.GONE }

        assertEquals("/1/banner", banner(second).adUnitId)
        val container = homeView(second).findViewById<AdView>(R.id.containerAd)
        // The banner gets no ad, so its container stays GONE while the list, the tabs and the rest
        // of the home stay as they were.
        assertEquals(View.GONE, container.visibility)
        assertEquals(View.VISIBLE, homeView(second).findViewById<View>(R.id.rv_rassegna_stampa).visibility)
        assertEquals(6, second.findViewById<TabLayout>(R.id.tablayout).tabCount)
    }

    /**
     * requireView throws if the first HomeFragment has no view yet.
     */
    private fun homeView(main: FragmentActivity) = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()

    /**
     * The banner is the first child of the containerAd view.
     */
    private fun banner(main: FragmentActivity) = homeView(main).findViewById<AdView>(R.id.containerAd).getChildAt(0) as AdManagerAdView
}
