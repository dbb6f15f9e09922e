/*
 * Runs the account flows end to end from the main screen. They cover login, registration, password
 * recovery, logout, the device-limit alert, device management, account deletion and session
 * renewal. Each test registers a fresh address, drives the app through UserOnMain and the views it
 * finds, and waits with until or AppStart.run for asynchronous work. signedIn and signedOut check
 * the toolbar and drawer together, and serverAnswers asks the login service whether a session is
 * still alive. Addresses given a subscription go into subscribed, so tearDown can remove them
 * after each test.
 */
package it.rcs.de.account

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.textfield.TextInputLayout
import it.rcs.AppStart
import it.rcs.AppTest
import it.rcs.de.R
import it.rcs.de.account.UserOnMain.Companion.http
import it.rcs.de.account.UserOnMain.Companion.newEmail
import it.rcs.de.account.UserOnMain.Companion.register
import it.rcs.de.account.UserOnMain.Companion.useOnOtherDevices
import it.rcs.de.ui.login.LoginActivity
import it.rcs.de.ui.login.RecuperaPasswordFragmentSend
import it.rcs.server.StandIn.serverCall
import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.sharedrcs.webview.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The account jobs from the main screen, on the stand-in login service and server. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : AppTest() {

    /**
     * Each address given a subscription is recorded here, so a leftover one cannot change a later
     * test's device status.
     */
    private val subscribed = mutableListOf<String>()

    /**
     * Runs after each test, even one that fails, and removes each recorded subscription through
     * serverCall.
     */
    @After
    fun tearDown() = subscribed.forEach { serverCall("removeSubscription", it) }

    /**
     * Signed in means four things together: no login on the toolbar, the registered icon, logout
     * but not login in the drawer, and the address as the user-state title.
     */
    private fun signedIn(user: UserOnMain, email: String) {
        assertFalse(user.toolbarShowsLogin())
        assertEquals(R.drawable.ic_menu_icona_registrato, user.toolbarIcon())
        assertFalse(user.drawer().menu.findItem(R.id.nav_menu_login).isVisible)
        assertTrue(user.drawer().menu.findItem(R.id.nav_menu_logout).isVisible)
        assertEquals(email, user.drawer().menu.findItem(R.id.nav_menu_user_state).title)
    }

    /** The login service's status code for this session's user: 200 while the session lives. */
    private fun serverAnswers(session: String?) =
        http("idm/user", mapOf("providerId" to Params.getInstance()!!.keyRuna, "sessionId" to session)).first

    /**
     * Only the toolbar and the login and logout entries are checked. The icon is not.
     */
    private fun signedOut(user: UserOnMain) {
        assertTrue(user.toolbarShowsLogin())
        assertTrue(user.drawer().menu.findItem(R.id.nav_menu_login).isVisible)
        assertFalse(user.drawer().menu.findItem(R.id.nav_menu_logout).isVisible)
    }

    @Test
    fun logInWithTheWrongThenTheRightPassword() {
        val email = newEmail()
        register(email, "segreta123")
        val user = UserOnMain()

        // For the wrong password only the screen matters. It stays open and shows the login error
        // on the password field.
        val (_, wrong) = user.logIn(email, "sbagliata1")
        assertFalse(wrong.isFinishing)
        assertEquals(wrong.getString(R.string.login_error), wrong.findViewById<TextInputLayout>(R.id.password_field_layout).error)
        // The close label is what finishes the screen. The failed login alone did not.
        wrong.findViewById<View>(R.id.login_label_chiudi).performClick()
        assertTrue(wrong.isFinishing)

        val (request, login) = user.logIn(email, "segreta123")
        // The result code is read on the login screen first. result then hands it to the main
        // screen, after which the toolbar and drawer are checked.
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        user.result(request, login)
        signedIn(user, email)
        // the device status that follows the login names the user
        assertEquals(AppSession.runaUserResponse!!.user!!.idUser.toString(), AppSession.deviceStatusResponse!!.userId)
    }

    @Test
    fun registerFromTheDrawerSignsTheNewUserIn() {
        val email = newEmail()
        val user = UserOnMain()
        user.tap(user.drawer(), R.id.nav_menu_registrati)
        val (request, screen) = user.started<LoginActivity>()
        // Lets the new screen's pending work run before its fields are filled.
        AppStart.run(500)
        screen.findViewById<EditText>(R.id.email).setText(email)
        screen.findViewById<EditText>(R.id.password).setText("segreta123")
        val button = screen.findViewById<Button>(R.id.btn_registrati)
        // The valid address and password must have enabled the register button before the click
        // means anything.
        assertTrue(button.isEnabled)
        button.performClick()
        // A successful registration finishes the screen. until keeps the app running until that
        // happens.
        user.until("the registration") { screen.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        user.result(request, screen)
        signedIn(user, email)
    }

    @Test
    fun registeringAnAddressTwiceShowsTheMappedMessage() {
        val email = newEmail()
        register(email, "segreta123")
        val user = UserOnMain()
        user.tap(user.drawer(), R.id.nav_menu_registrati)
        val (_, screen) = user.started<LoginActivity>()
        AppStart.run(500)
        screen.findViewById<EditText>(R.id.email).setText(email)
        screen.findViewById<EditText>(R.id.password).setText("altra1234")
        screen.findViewById<Button>(R.id.btn_registrati).performClick()
        user.until("the answer") { screen.findViewById<TextInputLayout>(R.id.password_field_layout).error != null }

        // The server's refusal appears as this message on the password field, and the screen stays
        // open for another try.
        assertEquals("L'utente risulta già registrato", screen.findViewById<TextInputLayout>(R.id.password_field_layout).error)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun recoverThePasswordSendsTheMailAndRefusesAnUnknownAddress() {
        val email = newEmail()
        register(email, "segreta123")
        val user = UserOnMain()
        user.tap(user.drawer(), R.id.nav_menu_login)
        val (_, login) = user.started<LoginActivity>()
        AppStart.run(500)
        // The reset label switches the open login screen to the recovery form. run(100) lets that
        // change take place.
        login.findViewById<View>(R.id.login_label_reset_pwd).performClick()
        AppStart.run(100)

        // A fresh address that was never registered must be refused first. The registered one is
        // then tried on the same form.
        login.findViewById<EditText>(R.id.email).setText(newEmail())
        login.findViewById<View>(R.id.btn_recupera).performClick()
        user.until("the refusal") { login.findViewById<TextInputLayout>(R.id.email_field_error).error != null }
        assertEquals("Indirizzo mail non valido", login.findViewById<TextInputLayout>(R.id.email_field_error).error)

        login.findViewById<EditText>(R.id.email).setText(email)
        login.findViewById<View>(R.id.btn_recupera).performClick()
        // Success puts RecuperaPasswordFragmentSend in login_container, and that screen's back
        // label then closes the activity.
        user.until("the mail sent screen") { login.supportFragmentManager.findFragmentById(R.id.login_container) is RecuperaPasswordFragmentSend }
        login.findViewById<View>(R.id.login_label_torna).performClick()
        assertTrue(login.isFinishing)
    }

    @Test
    fun logOutFromTheDrawerAfterConfirming() {
        val email = newEmail()
        register(email, "segreta123")
        val user = UserOnMain().apply { logInToMain(email, "segreta123") }
        // The session id is kept before logout, so the server can be asked about it after
        // AppSession has dropped it.
        val session = AppSession.runaUserResponse!!.sessionId!!

        // The logout entry opens a confirmation dialog. Its positive button is what signs the user
        // out.
        user.tap(user.drawer(), R.id.nav_menu_logout)
        (user.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        user.until("the logout") { user.toolbarShowsLogin() }

        signedOut(user)
        assertNull(AppSession.runaUserResponse)
        // the session is closed on the server, and the device status is asked again without it
        assertEquals(400, serverAnswers(session))
        // The wait ends once a device status is present again, and that status must name no user.
        user.until("the device status") { AppSession.deviceStatusResponse != null }
        assertNull(AppSession.deviceStatusResponse!!.userId)
    }

    @Test
    fun aLoginOverTheDeviceLimitShowsItsAlertAndItsCancelLogsOut() {
        val email = newEmail()
        register(email, "segreta123")
        // A subscription plus three other devices using the account are what push this login over
        // the device limit.
        serverCall("addSubscription", email.also { subscribed.add(it) })
        useOnOtherDevices(email, "segreta123", 3)
        val user = UserOnMain()

        val (request, login) = user.logIn(email, "segreta123")
        // The login screen still finishes, but cancelled. The device status already holds code 532
        // for the single subscription.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).resultCode)
        assertEquals("532", AppSession.deviceStatusResponse!!.subscribedList!!.single()!!.accessforbiddenCode)
        user.result(request, login)
        // The registered icon shows, so the user counts as signed in while the alert is open.
        assertEquals(R.drawable.ic_menu_icona_registrato, user.toolbarIcon())
        assertEquals(user.main.getString(R.string.error_device_bind), user.dialogText())

        // "Annulla" signs out without asking
        (user.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The wait is on the toolbar, so it checks the screen itself and not only AppSession.
        user.until("the forced logout") { user.toolbarShowsLogin() }
        signedOut(user)
    }

    @Test
    fun theDeviceLimitAlertOpensDeviceManagementWhoseBackArrowLogsOutUntilTheDevicesAreReset() {
        val email = newEmail()
        register(email, "segreta123")
        serverCall("addSubscription", email.also { subscribed.add(it) })
        useOnOtherDevices(email, "segreta123", 3)
        val user = UserOnMain()
        /** The device management page on screen, if one is. */
        val devicesPage = { user.main.supportFragmentManager.findFragmentByTag("open.gestionedispositivi")?.view }
        /** Signs in, and the alert's button opens device management: its page, once the devices show. */
        fun devicesFromTheAlert(): View {
            // Each call logs in afresh. It is the alert's negative button that opens device
            // management, under the tag open.gestionedispositivi.
            val (request, login) = user.logIn(email, "segreta123")
            user.result(request, login)
            (user.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            // The page counts as ready once expandable2 shows. The page is looked up through
            // devicesPage each time, because a new page can replace the old one.
            user.until("the devices") { devicesPage()?.findViewById<View>(R.id.expandable2)?.visibility == View.VISIBLE }
            return devicesPage()!!
        }
        // Declared var because the page has to be looked up again after each step that can replace
        // it.
        var devices = devicesFromTheAlert()
        // The count matches the three devices added by useOnOtherDevices.
        assertEquals("Dispositivi associati: 3", devices.findViewById<TextView>(R.id.num_dispositivi_associati).text.toString())

        // leaving while the device is still refused signs the user out
        devices.findViewById<View>(R.id.topbar_child_menu).findViewById<View>(R.id.menu_return).performClick()
        // The logout comes after the click returns, so the test waits on the toolbar.
        user.until("the forced logout") { user.toolbarShowsLogin() }
        signedOut(user)

        // signed in again, a reset of the authorisations lets the user leave device management signed in
        devices = devicesFromTheAlert()
        // The reset button is offered at this point, so the reset the test performs is allowed.
        assertEquals(View.VISIBLE, devices.findViewById<View>(R.id.btn_ripristina_devices).visibility)
        devices.findViewById<View>(R.id.btn_ripristina_devices).performClick()
        // The wait goes on as long as any subscription in the status still carries 532, or no
        // status is present.
        user.until("the refreshed status") { AppSession.deviceStatusResponse?.subscribedList?.none { it?.accessforbiddenCode == "532" } == true }
        assertEquals("Autorizzazioni ai dispositivi rimosse correttamente", ShadowToast.getTextOfLatestToast())
        // the page on screen now: a page opened again replaces the one under its tag
        devices = devicesPage()!!
        devices.findViewById<View>(R.id.topbar_child_menu).findViewById<View>(R.id.menu_return).performClick()
        // The check is that nothing changes, so a fixed run(500) is used instead of until.
        AppStart.run(500)
        assertFalse(user.toolbarShowsLogin())
        assertTrue(user.drawer().menu.findItem(R.id.nav_menu_logout).isVisible)
    }

    @Test
    fun deleteAccountOpensItsWebPage() {
        val email = newEmail()
        register(email, "segreta123")
        val user = UserOnMain().apply { logInToMain(email, "segreta123") }

        user.tap(user.drawer(), R.id.nav_menu_delete_account)
        val (intent, web) = user.started<WebViewActivity>()

        // The drawer entry passes AppSession.urlDeleteAccount as the web screen's URL extra, and
        // the web view then loads that same URL.
        assertEquals(AppSession.urlDeleteAccount, intent.getStringExtra("WEBVIEW_FRAGMENT_EXTRA_URL"))
        assertTrue(AppSession.urlDeleteAccount!!.endsWith("pages/delete-account.html"))
        val page = shadowOf(web.findViewById<WebView>(R.id.webchild))
        user.until("the page") { page.lastLoadedUrl != null }
        assertEquals(AppSession.urlDeleteAccount, page.lastLoadedUrl)
        // The part after 8976/ is the path http requests. A 200 shows the page exists on the
        // server.
        assertEquals(200, UserOnMain.http(AppSession.urlDeleteAccount!!.substringAfter("8976/")).first)
    }

    @Test
    fun anExpiredSessionIsRenewedAndTheRequestAnswered() {
        val email = newEmail()
        register(email, "segreta123")
        serverCall("addSubscription", email.also { subscribed.add(it) })
        val user = UserOnMain().apply { logInToMain(email, "segreta123") }
        val expired = AppSession.runaUserResponse!!.sessionId!!
        // Only the server expires the session. AppSession still holds it when the next signed-in
        // call goes out.
        serverCall("expireSession", expired)

        user.tap(user.drawer(), R.id.nav_menu_dispositivi)
        user.until("the devices") { user.main.findViewById<View>(R.id.expandable2)?.visibility == View.VISIBLE }

        // The devices loaded despite the expired session, so the app must have obtained a renewed
        // session, whose id differs from the old one.
        assertEquals("Dispositivi associati: 1", user.main.findViewById<TextView>(R.id.num_dispositivi_associati).text.toString())
        val renewed = AppSession.runaUserResponse?.sessionId
        assertNotEquals(expired, renewed)

        // a second signed-in call, the pull on the main screen, is answered with the renewed session
        val pulled = { user.main.findViewById<View>(R.id.progress_layout).visibility == View.GONE }
        // The refresh listener is private to SwipeRefreshLayout. It is read by reflection from
        // mListener so a pull can run without a gesture.
        val pull = { ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(user.main.findViewById(R.id.swipeRefreshLayout), "mListener").onRefresh() }
        // Clearing the status first means the wait below sees only the answer to this pull.
        AppSession.saveDeviceStatusResponse(null)
        pull()
        // The wait also ends if the user is signed out. A lost session then fails at the asserts
        // instead of leaving until to run out.
        user.until("the device status") { AppSession.deviceStatusResponse != null || AppSession.runaUserResponse == null }
        assertEquals(renewed, AppSession.runaUserResponse?.sessionId)
        assertEquals(true, AppSession.deviceStatusResponse?.subscribed)
        assertEquals(R.drawable.ic_menu_abbonato, user.toolbarIcon())
        assertEquals(email, user.drawer().menu.findItem(R.id.nav_menu_user_state).title)

        // the renewed session runs out too: the pull's calls meet it at once, each renews it, and the user stays signed in
        user.until("the first pull") { pulled() }
        // The renewed session is expired only after the first pull has ended, so no call from that
        // pull is still running.
        serverCall("expireSession", renewed!!)
        AppSession.saveDeviceStatusResponse(null)
        pull()
        // Both conditions must hold: a new status is present and the progress layout is gone,
        // meaning the pull's calls have ended.
        user.until("the pull") { AppSession.deviceStatusResponse != null && pulled() }
        assertEquals(R.drawable.ic_menu_abbonato, user.toolbarIcon())
        assertEquals(email, user.drawer().menu.findItem(R.id.nav_menu_user_state).title)
        // A 200 means the session the app now holds is alive on the login service.
        assertEquals(200, serverAnswers(AppSession.runaUserResponse?.sessionId))
    }
}
