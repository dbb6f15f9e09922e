package it.rcs.de.account

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import it.rcs.AppStart
import it.rcs.de.MainActivity
import it.rcs.de.R
import it.rcs.de.ui.login.LoginActivity
import it.rcs.de.ui.menu.fragment.ImpostazioneFragment
import it.rcs.de.ui.menu.fragment.MenuMainFragment
import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.server.StandIn
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * Test helper: the app started from its launcher to the main screen, signed out, and what the user
 * does there: drawer items, the login screen, dialogs. Users and other devices are made on the
 * stand-in server directly, as another device of the same user would.
 */
class UserOnMain {

    val main: MainActivity

    init {
        AppSession.resetLoginStatus(StandIn.app())
        main = AppStart.toMainScreen() as MainActivity
        until("the first device status") { AppSession.deviceStatusResponse != null }
    }

    fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            AppStart.run(50)
        }
    }

    fun drawer(): NavigationView = (main.supportFragmentManager.findFragmentByTag("main") as MenuMainFragment).navigation_view

    fun settings(): NavigationView =
        (main.supportFragmentManager.findFragmentByTag("open.impostazioni") as ImpostazioneFragment).impostazione_navigation_view

    /** Taps a drawer item as the user does, through the navigation view's own listener. */
    fun tap(menu: NavigationView, item: Int) {
        check(menu.menu.findItem(item).isVisible) { "item ${menu.menu.findItem(item).title} is hidden" }
        menu.menu.performIdentifierAction(item, 0)
        AppStart.run(100)
    }

    fun <T : Activity> started(from: Activity = main): Pair<Intent, T> {
        val intent = shadowOf(from).nextStartedActivity!!
        @Suppress("UNCHECKED_CAST")
        return intent to AppStart.launch(intent) as T
    }

    /** Hands a finished screen's result back to the activity that started it, as Android does. */
    fun result(request: Intent, of: Activity, to: Activity = main) {
        check(of.isFinishing) { "${of.javaClass.simpleName} is still open" }
        shadowOf(to).receiveResult(request, shadowOf(of).resultCode, shadowOf(of).resultIntent)
        AppStart.run(100)
    }

    /** From the drawer's login item: types the address and password and taps "Accedi". */
    fun logIn(email: String, password: String): Pair<Intent, LoginActivity> {
        tap(drawer(), R.id.nav_menu_login)
        val (request, login) = started<LoginActivity>()
        AppStart.run(500)
        login.findViewById<EditText>(R.id.email).setText(email)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<View>(R.id.btn_login).performClick()
        until("the login answer") { login.isFinishing || login.findViewById<View>(R.id.progress_layout).visibility != View.VISIBLE }
        AppStart.run(200)
        return request to login
    }

    fun logInToMain(email: String, password: String) {
        val (request, login) = logIn(email, password)
        result(request, login)
    }

    fun toolbarShowsLogin() = main.findViewById<TextView>(R.id.img_profilo_login).visibility == View.VISIBLE

    fun toolbarIcon(): Int = shadowOf(main.findViewById<android.widget.ImageView>(R.id.img_profilo_registrato).drawable).createdFromResId

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun dialogText(): String = dialog().findViewById<TextView>(android.R.id.message).text.toString()

    companion object {
        private const val BASE = "http://localhost:8976/"
        private val server get() = System.getProperties()["standin.server"]!!

        fun shown(menu: NavigationView) = (0 until menu.menu.size()).map { menu.menu.getItem(it) }.filter { it.isVisible }

        /** Taps the shown item with this title, as the user does: the items of the server's menus all have id 0. */
        fun tap(menu: NavigationView, title: String) {
            (menu.menu as MenuBuilder).performItemAction(shown(menu).single { it.title == title }, 0)
            AppStart.run(100)
        }

        fun newEmail() = "u" + UUID.randomUUID().toString().take(8) + "@example.com"

        /** A user registered on the stand-in login service, as from another device. */
        fun register(email: String, password: String) {
            StandIn.app()
            val (code, _) = http("idm/register", mapOf("providerId" to Params.getInstance()!!.keyRuna,
                "applicationId" to StandIn.app().getString(R.string.runa_application_id),
                "user" to mapOf("email" to email, "password" to password)))
            assertEquals(200, code)
        }

        /** Signs in on other devices, so that this one finds the account's device limit reached. */
        fun useOnOtherDevices(email: String, password: String, count: Int) {
            val (_, body) = http("idm/login", mapOf("providerId" to Params.getInstance()!!.keyRuna,
                "applicationId" to StandIn.app().getString(R.string.runa_application_id),
                "stdAuth" to mapOf("username" to email, "password" to password)))
            val session = Gson().fromJson(body, Map::class.java)["sessionId"] as String
            repeat(count) { assertEquals(200, http("api/device/status?deviceid=other-$it-$email", bearer = session).first) }
        }

        fun http(path: String, json: Any? = null, bearer: String? = null): Pair<Int, String> {
            val c = URL(BASE + path).openConnection() as HttpURLConnection
            bearer?.let { c.setRequestProperty("Authorization", "Bearer $it") }
            if (json != null) {
                c.requestMethod = "POST"
                c.doOutput = true
                c.setRequestProperty("Content-Type", "application/json")
                c.outputStream.use { it.write(Gson().toJson(json).toByteArray()) }
            }
            val code = c.responseCode
            return code to ((if (code < 400) c.inputStream else c.errorStream)?.bufferedReader()?.readText() ?: "")
        }

        @Suppress("UNCHECKED_CAST")
        fun purchasesOnServer(): List<Map<String, Any?>> = server.javaClass.getDeclaredField("purchases")
            .apply { isAccessible = true }.get(server) as List<Map<String, Any?>>
    }
}
