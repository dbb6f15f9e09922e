package it.rcs.de.account

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import it.rcs.AppStart
import it.rcs.AppTest
import it.rcs.de.R
import it.rcs.de.account.UserOnMain.Companion.newEmail
import it.rcs.de.account.UserOnMain.Companion.purchasesOnServer
import it.rcs.de.account.UserOnMain.Companion.register
import it.rcs.de.ui.login.LoginActivity
import it.rcs.de.ui.menu.fragment.DisattivaAbbonamentoFragment
import it.rcs.de.ui.menu.fragment.MainFAQFragment
import it.rcs.server.StandIn.serverCall
import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.restapi.URL_ENDPOINT
import it.rcs.sharedrcs.inappbilling.BillingManager
import it.rcs.sharedrcs.inappbilling.PurchaseActivity
import it.rcs.sharedrcs.webview.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * The paywall, purchase, restore and subscription jobs. Billing has no store behind it:
 * it answers unpaid, and only these tests hand PurchaseActivity a store purchase.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionJobsTest : AppTest() {

    /**
     * Keys given a subscription are removed after each test, so none of them leaks into the next
     * one.
     */
    private val subscribed = mutableListOf<String>()

    @After
    fun tearDown() = subscribed.forEach { serverCall("removeSubscription", it) }

    /**
     * The key is recorded before the server is asked, so tearDown removes it even if the call
     * fails.
     */
    private fun subscribe(key: String) = serverCall("addSubscription", key.also { subscribed.add(it) })

    /**
     * Returns the WebViewActivity that the drawer's subscribe entry starts, together with the
     * intent that started it.
     */
    private fun paywall(user: UserOnMain): Pair<Intent, WebViewActivity> {
        user.tap(user.drawer(), R.id.nav_menu_abbonati)
        return user.started()
    }

    private fun follow(web: WebViewActivity, link: String) {
        val view = web.findViewById<WebView>(R.id.webchild)
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, link))
    }

    /**
     * Reads the message of the latest platform AlertDialog, the kind the purchase screens are
     * checked with here.
     */
    private fun platformDialogText() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    /** What the store would hand the app once the user has paid: set by the test, never by the app. */
    private fun storeAnswers(screen: PurchaseActivity, product: String) {
        // mBillingManager is private, so it is reached by reflection on the running screen.
        val manager = PurchaseActivity::class.java.getDeclaredField("mBillingManager").apply { isAccessible = true }.get(screen) as BillingManager
        // The product id and the purchase token both follow the product passed in.
        val purchase = Purchase("{\"orderId\":\"GPA.0000-1\",\"packageName\":\"it.rcs.de\",\"productId\":\"$product\"," +
            "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-$product\",\"acknowledged\":false}", "signature")
        // Calling onPurchasesUpdated with OK enters the manager the way a store answer would, so
        // the app's own saving path runs from there.
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), listOf(purchase))
    }

    @Test
    fun thePaywallNamesDeviceAndUserAndItsLinksLeadOn() {
        val email = newEmail()
        register(email, "segreta123")
        val user = UserOnMain().apply { logInToMain(email, "segreta123") }
        val (request, web) = paywall(user)

        // Comparing every query parameter as one map also catches any extra or missing parameter.
        val url = Uri.parse(request.getStringExtra("WEBVIEW_FRAGMENT_EXTRA_URL"))
        val params = Params.getInstance()!!
        assertEquals(URL_ENDPOINT + "paywall", url.toString().substringBefore("?"))
        assertEquals(mapOf("devicemodel" to params.deviceName, "appid" to params.getAppId(), "devicetype" to params.deviceType,
            "deviceid" to params.getDeviceId(), "deviceplatform" to params.devicePlatform, "appversion" to params.getAppVersion(),
            "environment" to params.environment, "email" to email), url.queryParameterNames.associateWith { url.getQueryParameter(it) })
        val view = shadowOf(web.findViewById<WebView>(R.id.webchild))
        user.until("the page") { view.lastLoadedUrl != null }
        assertEquals(url.toString(), view.lastLoadedUrl)
        // Every link the test follows below must appear in the page the server serves at this URL.
        val page = UserOnMain.http(url.toString().substringAfter("8976/")).second
        listOf("dsh://buy?product=standin.digitale.mensile", "dsh://restore", "dsh://changeaccount", "dsh://open.tc", "dsh://open.pp")
            .forEach { assertTrue(it, page.contains(it)) }

        // The product is given partly in capitals but reaches PurchaseActivity in lower case,
        // under request code 1001.
        follow(web, "dsh://buy?product=STANDIN.digitale.mensile")
        shadowOf(web).nextStartedActivityForResult.let {
            assertEquals(1001, it.requestCode)
            assertEquals(PurchaseActivity::class.java.name, it.intent.component!!.className)
            assertEquals("standin.digitale.mensile", it.intent.getStringExtra(PurchaseActivity.SUBSCRIPTION_ID_KEY))
        }
        // Restore starts PurchaseActivity with RESTORE_KEY set, under request code 1002.
        follow(web, "dsh://restore")
        shadowOf(web).nextStartedActivityForResult.let {
            assertEquals(1002, it.requestCode)
            assertTrue(it.intent.getBooleanExtra(PurchaseActivity.RESTORE_KEY, false))
        }
        // Terms and privacy start an activity whose data is the matching URL held in AppSession.
        follow(web, "dsh://open.tc")
        assertEquals(AppSession.urlTerms, shadowOf(web).nextStartedActivity.dataString)
        follow(web, "dsh://open.pp")
        assertEquals(AppSession.urlPrivacy, shadowOf(web).nextStartedActivity.dataString)

        // change account: the paywall closes, the app signs out, then opens the login
        follow(web, "dsh://changeaccount")
        user.result(request, web)
        user.until("the logout") { AppSession.runaUserResponse == null }
        // The login screen is looked for only after the logout has emptied runaUserResponse.
        assertEquals(LoginActivity::class.java.name, shadowOf(user.main).nextStartedActivity.component!!.className)

        val (again, signedOut) = paywall(user)
        // Once signed out, the paywall URL carries no email parameter.
        assertNull(Uri.parse(again.getStringExtra("WEBVIEW_FRAGMENT_EXTRA_URL")).getQueryParameter("email"))
        follow(signedOut, "dsh://login")
        user.result(again, signedOut)
        assertEquals(LoginActivity::class.java.name, shadowOf(user.main).nextStartedActivity.component!!.className)
    }

    @Test
    fun buyingWithoutAStoreFailsAndAStorePurchaseIsSavedThenTheStatusRefreshed() {
        // No one is signed in: the purchase is tied to the device, as the check against the device
        // id below shows.
        val user = UserOnMain()
        val (_, web) = paywall(user)
        follow(web, "dsh://buy?product=standin.digitale.mensile")
        val buy = shadowOf(web).nextStartedActivityForResult.intent

        // The same intent is launched twice: first with no purchase, then with one supplied by
        // storeAnswers.
        val unpaid = AppStart.launch(buy) as PurchaseActivity
        AppStart.run(200)
        // With no store purchase, the screen shows the purchase error. Its OK then finishes the
        // screen as cancelled.
        assertEquals(unpaid.getString(R.string.purchase_error_msg), platformDialogText())
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.run(100)
        assertTrue(unpaid.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unpaid).resultCode)

        val paid = AppStart.launch(buy) as PurchaseActivity
        AppStart.run(200)
        storeAnswers(paid, "standin.digitale.mensile")
        user.until("the purchase saved") { platformDialogText() == paid.getString(R.string.purchase_success_msg) }
        // The saved purchase must reach the server tied to this device's id.
        assertTrue(purchasesOnServer().any { it["productId"] == "standin.digitale.mensile" && it["deviceid"] == Params.getInstance()!!.getDeviceId() })

        // once the server grants it, OK refreshes the status and the drawer shows the subscription
        subscribe(Params.getInstance()!!.getDeviceId()!!)
        // The grant is added before OK is tapped, so the status fetched after OK finds it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.run(100)
        assertEquals(Activity.RESULT_OK, shadowOf(paid).resultCode)
        user.until("the new status") { AppSession.deviceStatusResponse?.subscribed == true }
        // Once the status says subscribed, the drawer's subscribe entry takes the subscription
        // settings title.
        user.until("the drawer") {
            user.drawer().menu.findItem(R.id.nav_menu_abbonati).title == user.main.getString(R.string.drawer_menu_impostazione_abbonamento)
        }
    }

    @Test
    fun restoreFromTheSettingsFailsWithoutAStoreAndSavesWhatTheStoreHolds() {
        val email = newEmail()
        register(email, "segreta123")
        val user = UserOnMain().apply { logInToMain(email, "segreta123") }
        // The profile image opens the settings menu, which holds the restore entry.
        user.main.findViewById<View>(R.id.img_profilo_registrato).performClick()
        AppStart.run(200)
        user.tap(user.settings(), R.id.nav_menu_ripristina_abbonamento)
        val (intent, unpaid) = user.started<PurchaseActivity>()
        assertTrue(intent.getBooleanExtra(PurchaseActivity.RESTORE_KEY, false))
        AppStart.run(200)
        // The first restore screen finds no purchase and shows the restore error.
        assertEquals(unpaid.getString(R.string.restore_error_msg), platformDialogText())

        // A second screen from the same restore intent gets the annual product from storeAnswers.
        val restore = AppStart.launch(intent) as PurchaseActivity
        AppStart.run(200)
        storeAnswers(restore, "standin.digitale.annuale")
        user.until("the restore saved") { platformDialogText() == restore.getString(R.string.restore_success_msg) }
        assertTrue(purchasesOnServer().any { it["productId"] == "standin.digitale.annuale" })
    }

    @Test
    fun aSubscriberSeesTheIconAndTheSubscriptionStatus() {
        val email = newEmail()
        register(email, "segreta123")
        subscribe(email)
        val user = UserOnMain().apply { logInToMain(email, "segreta123") }

        assertEquals(R.drawable.ic_menu_abbonato, user.toolbarIcon())
        // For a subscriber, the subscribe entry carries the settings title and opens the
        // subscription status page.
        assertEquals(user.main.getString(R.string.drawer_menu_impostazione_abbonamento), user.drawer().menu.findItem(R.id.nav_menu_abbonati).title)
        user.tap(user.drawer(), R.id.nav_menu_abbonati)
        user.until("the devices") { user.main.findViewById<View>(R.id.expandable2)?.visibility == View.VISIBLE }

        // Exactly one subscription row shows, and the no-data fallback stays hidden.
        assertEquals(1, user.main.findViewById<RecyclerView>(R.id.rv_stato_abbonamento).adapter!!.itemCount)
        assertEquals(View.GONE, user.main.findViewById<View>(R.id.tv_fallback_no_data).visibility)
        assertEquals("Dispositivi associati: 1", user.main.findViewById<TextView>(R.id.num_dispositivi_associati).text.toString())
    }

    /** A new user signed in on the main screen, on the device management page once its devices show. */
    private fun onDevices(): UserOnMain {
        val email = newEmail()
        register(email, "segreta123")
        val user = UserOnMain().apply { logInToMain(email, "segreta123") }
        user.tap(user.drawer(), R.id.nav_menu_dispositivi)
        user.until("the devices") { user.main.findViewById<View>(R.id.expandable2)?.visibility == View.VISIBLE }
        return user
    }

    @Test
    fun resetTheDeviceAuthorisations() {
        val user = onDevices()
        // A new user with only this device is told two more devices can be added.
        assertEquals("Puoi associare ancora 2 dispositivi.", user.main.findViewById<TextView>(R.id.num_dispositivi_associati_desc).text.toString())

        user.main.findViewById<View>(R.id.btn_ripristina_devices).performClick()
        // tv_latest_reset appearing is the sign that the reset went through.
        user.until("the reset") { user.main.findViewById<View>(R.id.tv_latest_reset).visibility == View.VISIBLE }

        assertEquals("Autorizzazioni ai dispositivi rimosse correttamente", ShadowToast.getTextOfLatestToast())
        // After the reset, its button is hidden.
        assertEquals(View.GONE, user.main.findViewById<View>(R.id.btn_ripristina_devices).visibility)
    }

    @Test
    fun aResetTheServerRefusesShowsItsReason() {
        val user = onDevices()
        // the devices were reset meanwhile, elsewhere
        assertEquals(200, UserOnMain.http("api/user/devices/reset", emptyMap<String, String>(), AppSession.runaUserResponse!!.sessionId).first)

        // Counting the toasts before the click lets the wait tell a new toast from one shown
        // earlier.
        val toasts = ShadowToast.shownToastCount()
        user.main.findViewById<View>(R.id.btn_ripristina_devices).performClick()
        user.until("the refusal") { ShadowToast.shownToastCount() > toasts }
        // The refusal shows as a toast saying a reset was already done in the last 24 hours.
        assertEquals("Il reset dei dispositivi e' gia' stato fatto nelle ultime 24 ore", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theDeactivateScreenShowsAndItsButtonDoesNothing() {
        val user = UserOnMain()
        // the user's swipe opens the drawer (Robolectric draws no frames for its animation)
        user.main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        // These entries are tapped by their title through the static tap, not by menu id.
        UserOnMain.tap(user.drawer(), "Impostazioni")
        UserOnMain.tap(user.settings(), "Disattiva abbonamento")
        AppStart.run(200)
        // After the run, the screen is found by its tag open.disattivaabbonamenti.
        val screen = user.main.supportFragmentManager.findFragmentByTag("open.disattivaabbonamenti") as DisattivaAbbonamentoFragment
        assertTrue(screen.isVisible)

        user.main.findViewById<View>(R.id.btn_disattiva_abbonamento).performClick()
        // The button starts no activity, and the screen stays in place.
        assertNull(shadowOf(user.main).nextStartedActivity)
        assertTrue(screen.isVisible)

        // Back returns to the fragment tagged open.gestione, a MainFAQFragment, and hides the
        // deactivate screen.
        user.main.onBackPressed()
        AppStart.run(200)
        assertTrue(user.main.supportFragmentManager.findFragmentByTag("open.gestione") is MainFAQFragment)
        assertFalse(screen.isVisible)
    }
}
