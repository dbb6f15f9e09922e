/*
 * Robolectric tests, on a phone-sized configuration, that drive the main screen's drawer by action
 * string and the notifications tab, checking the fragment each action shows or the intent it
 * starts. main is created lazily, so each test starts the app once on first use and every helper
 * works on that same activity. nextStarted() reads the shared queue of started intents and skips
 * main-screen relaunches and permission requests, so a test sees what its own click opened. Pages
 * shown in place are found by fragment tag, the same string as the drawer action.
 */
package it.rcs.de.drawer

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import it.rcs.AppStart
import it.rcs.AppStart.alertMessage
import it.rcs.AppStart.until
import it.rcs.AppTest
import it.rcs.de.R
import it.rcs.de.account.UserOnMain
import it.rcs.de.core.BasicActivity
import it.rcs.de.ui.menu.fragment.ImpostazioneFragment
import it.rcs.de.ui.main.activity.NotificheFilter
import it.rcs.restapi.AppSession
import it.rcs.sharedrcs.DimensioneTestoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The drawer's pages and the notifications tab from the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DrawerJobsTest : AppTest() {

    /**
     * The first access starts the app and runs it for 300 ms; later accesses reuse that activity
     * within the test.
     */
    private val main by lazy { (AppStart.toMainScreen() as BasicActivity).also { AppStart.run(300) } }

    /** The next activity started, less the system's and the main screen the splash starts again (see SearchJobsTest). */
    private fun nextStarted(): ShadowActivity.IntentForResult? {
        while (true) {
            val next = shadowOf(main).nextStartedActivityForResult ?: return null
            if (next.intent.component?.className == AppStart.MAIN_SCREEN) continue
            // Only component-less intents with the permission-request action are skipped; other
            // component-less ones, such as the privacy link's ACTION_VIEW or the mail ACTION_SEND,
            // are returned.
            if (next.intent.component == null && next.intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") continue
            return next
        }
    }

    private fun drawer(action: String) {
        // Calls the drawer's click handler with the action string directly, without opening the
        // drawer or touching its menu views.
        main.menuDrawer.onClick(action)
        AppStart.run(300)
    }

    private fun shown(tag: String) = (main as FragmentActivity).supportFragmentManager.findFragmentByTag(tag)

    /** The rows from the server; a web notification opens a web page; "Modifica" opens the settings. */
    @Test
    fun notifications() {
        // Tab position 5 is the notifications list; the wait below lasts until the server's three
        // rows reach the adapter.
        main.findViewById<TabLayout>(R.id.tablayout).getTabAt(5)!!.select()
        val list = main.findViewById<RecyclerView>(R.id.rv_notifiche)
        until { (list.adapter?.itemCount ?: 0) == 3 }
        assertEquals(3, list.adapter!!.itemCount)
        // The third row must be laid out before its view can be clicked; its click is expected to
        // start a web view.
        until { list.findViewHolderForAdapterPosition(2) != null }
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val web = nextStarted()!!.intent
        assertTrue(web.component!!.className.endsWith("WebViewActivity"))

        main.findViewById<View>(R.id.tv_modifica).performClick()
        // A started intent only sits in the queue under Robolectric, so the filter screen is
        // created from it with AppStart.launch.
        val filter = AppStart.launch(nextStarted()!!.intent) as NotificheFilter
        val switch = filter.findViewById<android.widget.CompoundButton>(R.id.switch_notifiche)
        switch.performClick()
        // The switch's click must start the system's per-app notification settings screen.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(filter).nextStartedActivity.action)
    }

    /** The settings page, the text size, the accessibility helpers, and deleting cached data. */
    @Test
    fun settingsAccessibilityAndCache() {
        drawer("open.impostazioni")
        assertTrue(shown("open.impostazioni")!!.isVisible)

        drawer("open.dimensionetesto")
        val sizes = nextStarted()!!.intent
        assertEquals(DimensioneTestoActivity::class.java.name, sizes.component!!.className)
        // The extra defaults to true here, so the assertion needs it present and false on this
        // phone configuration.
        assertFalse(sizes.getBooleanExtra("POPUP_VIEW", true)) // a popup on tablets only
        AppStart.launch(sizes)

        drawer("open.attivazionevoiceover")
        assertEquals(main.getString(R.string.drawer_menu_impostazioni_voiceover), alertMessage())
        ShadowDialog.getLatestDialog().dismiss()
        drawer("open.privacypolicy")
        val privacy = nextStarted()!!.intent
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertEquals(AppSession.urlPrivacy, privacy.dataString)

        // Makes a cached content folder with one file under filesDir/CDG and an etag entry for it,
        // so deleting the cache has something to remove.
        val zip = File(main.filesDir, "CDG/sample").apply { mkdirs(); File(this, "index.html").writeText("x") }
        it.rcs.restapi.data.repository.SavedZipEtag.saveEtag("sample", "\"e\"")
        drawer("open.eliminadatinellacache")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.run(500)
        // Only the folder's removal is checked after the positive button; the etag is not read
        // back.
        assertFalse(zip.exists())
    }

    /** The support hub, a FAQ page, call service, the call-me-back form, write to support. */
    @Test
    fun support() {
        drawer("open.assistenza")
        assertTrue(shown("open.assistenza")!!.isVisible)
        drawer("open.abbonamenti")
        assertTrue(shown("open.abbonamenti")!!.isVisible)
        drawer("open.chiamailservizioclienti")
        assertTrue(shown("open.chiamailservizioclienti")!!.isVisible)

        drawer("open.richiama")
        val form = shown("open.richiama")!!.requireView()
        form.findViewById<View>(R.id.btn_assistenza_richiami).performClick()
        // The first click, with every field empty, must be refused with the required-fields toast
        // before the form is filled.
        assertEquals("Completa tutti i campi obbligatori", ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.assistenza_richiama_nome).setText("Mario")
        form.findViewById<EditText>(R.id.assistenza_richiama_cognome).setText("Rossi")
        form.findViewById<EditText>(R.id.assistenza_richiama_num).setText("0212345678")
        form.findViewById<EditText>(R.id.assistenza_richiama_email).setText("mario@mail.example")
        form.findViewById<View>(R.id.btn_assistenza_richiami).performClick()
        until { alertMessage() != null }
        assertEquals("Operazione effettuata correttamente, verrai contattato il prima possibile", alertMessage())

        val mail = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail.app"; name = "Compose" } }
        // Registers an activity for ACTION_SEND with the message/rfc822 type, so the
        // write-to-support action finds a mail handler to start.
        shadowOf(main.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("message/rfc822"), mail)
        drawer("open.scrivialservizioclienti")
        val send = nextStarted()!!.intent
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("assistenza@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertNotNull(send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** Each entry of the drawer and of the settings shows once, signed out and signed in. */
    @Test
    fun eachDrawerAndSettingsEntryShowsOnce() {
        val user = UserOnMain()
        // distinct() keeps the first order, so the list equals its distinct copy only when no
        // title repeats.
        fun once(menu: NavigationView) = UserOnMain.shown(menu).map { it.title.toString() }.let { assertEquals(it.distinct(), it) }
        UserOnMain.tap(user.drawer(), "Impostazioni")
        once(user.drawer())
        once(user.settings())
        val email = UserOnMain.newEmail()
        UserOnMain.register(email, "segreta123")
        // The account is new each run; the logout entry being visible then shows the drawer is in
        // its signed-in state.
        user.logInToMain(email, "segreta123")
        assertTrue(user.drawer().menu.findItem(R.id.nav_menu_logout).isVisible)
        once(user.drawer())
        once(user.settings())
    }

    /** Local editions, from their settings entry, one switch per edition of the newsstands; a tap keeps the choice in the prefs. */
    @Test
    fun localEditions() {
        drawer("open.impostazioni")
        UserOnMain.tap((shown("open.impostazioni") as ImpostazioneFragment).impostazione_navigation_view, "Edizioni locali")
        AppStart.run(200)
        val list = shown("open.locali")!!.requireView().findViewById<RecyclerView>(R.id.rv_local_edition)
        // Waits until at least one edition row exists and is laid out, so its radio button can be
        // clicked.
        until { (list.adapter?.itemCount ?: 0) > 0 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.radio_btn).performClick()
        // After tapping the first row, the prefs must hold exactly one filter, that edition's
        // code.
        assertEquals(setOf("NZ"), it.rcs.de.core.prefs.localEditionFilters)
    }
}
