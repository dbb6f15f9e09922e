/*
 * A Robolectric test that signs a new user in through the login service's register, login and
 * user-data calls, opens the newsletter page from the drawer, and toggles its one switch. Each
 * toggle is checked by reading the newsletter endpoint for that user directly, not through the
 * app's screen. signIn() runs before the page opens, so the page lists that user's newsletters;
 * tearDown resets the login state so later tests start signed out.
 */
package it.rcs.de.drawer

import android.widget.Switch
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import it.rcs.AppStart
import it.rcs.AppTest
import it.rcs.de.R
import it.rcs.de.core.BasicActivity
import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.restapi.data.runa.RunaRepository
import it.rcs.restapi.data.runa.model.request.ActivationOptions
import it.rcs.restapi.data.runa.model.request.DoubleOptin
import it.rcs.restapi.data.runa.model.request.Privacy
import it.rcs.restapi.data.runa.model.request.RunaRequestBody
import it.rcs.restapi.data.runa.model.request.StdAuth
import it.rcs.restapi.data.runa.model.request.User
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URL
import java.util.UUID

/** the newsletters of the signed-in user, subscribe and unsubscribe changing the server's state. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NewsletterJobTest : AppTest() {

    @After
    fun tearDown() = AppSession.resetLoginStatus(org.robolectric.RuntimeEnvironment.getApplication())

    /** Signs in as the login screen does, with the login service's links the app loaded at its start. */
    private fun signIn(main: BasicActivity): String = runBlocking {
        // Eight random characters give a new address on each run, so registration never meets an
        // account that already exists.
        val email = "n" + UUID.randomUUID().toString().take(8) + "@example.com"
        // Takes the links the app saved at start, or fetches them if none were saved; a null at
        // any step fails with !!.
        val links = (AppSession.runaResponse ?: RunaRepository.getInstance(main.application).getRunaLink()!!.body())!!.links!!
        // Builds a fresh request body on each call with the shared provider, application id and
        // email; each call then adds its own field.
        fun body() = RunaRequestBody().apply {
            providerId = Params.getInstance()!!.keyRuna
            applicationId = main.getString(R.string.runa_application_id)
            this.email = email
        }
        RunaRepository.getInstance(main.application).makeRunaCall(links.register!!.href!!, body().apply {
            user = User(email, null, "F", Privacy(true, false, false), null, null, ActivationOptions(DoubleOptin(false)),
                null, null, null, null, "secret-1")
        })
        val login = RunaRepository.getInstance(main.application).makeRunaCall(links.login!!.href!!, body().apply { stdAuth = StdAuth(email, "secret-1") })!!
        // The login and user-data answers are saved into AppSession, which is what the app reads
        // to treat the user as signed in.
        AppSession.saveRunaUserResponse(login.body())
        val data = RunaRepository.getInstance(main.application).makeRunaCallGetData(login.body()!!.links!!.getUserData!!.href!!,
            body().apply { sessionId = login.body()!!.sessionId })!!
        AppSession.saveRunaUserDataResponse(main, data.body()!!)
        // The user id comes back as text because serverList appends it to the endpoint URL.
        data.body()!!.user!!.idUser.toString()
    }

    private fun serverList(idUser: String) = URL(AppSession.endpointNewsletter + idUser).readText()

    @Test
    fun subscribeAndUnsubscribe() {
        val main = AppStart.toMainScreen() as BasicActivity
        val idUser = signIn(main)
        main.menuDrawer.onClick("open.newsletter")
        AppStart.run(300)
        val page = (main as FragmentActivity).supportFragmentManager.findFragmentByTag("open.newsletter")!!.requireView()
        val list = page.findViewById<RecyclerView>(R.id.rv_newsletter)
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 seconds, running 100 ms of app time per pass; on timeout the
        // assertions below report the failure.
        while (list.findViewHolderForAdapterPosition(0) == null && System.currentTimeMillis() < end) AppStart.run(100)
        assertEquals(1, list.adapter!!.itemCount)
        val switch = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<Switch>(R.id.item_newsletter_switch)
        assertFalse(switch.isChecked)

        switch.performClick()
        AppStart.run(1_000)
        // Only the raw JSON text is checked: after the first click it must contain an active
        // entry, after the second none at all.
        assertTrue(serverList(idUser).contains("\"isActive\":\"true\""))
        switch.performClick()
        AppStart.run(1_000)
        assertFalse(serverList(idUser).contains("\"isActive\":\"true\""))
    }
}
