/*
 * Checks the device-status and login calls against the server StandIn starts, with no subscription
 * added for anyone. Before each test, setUp clears the saved login, loads the services answer into
 * AppSession and keeps the SSO answer's links, whose register and login hrefs every helper posts
 * to. Each test registers a new address from newEmail. The tests that expect a session store the
 * login answer in AppSession before any call that reads it.
 */
package it.rcs.server

import android.app.Application
import com.google.gson.reflect.TypeToken
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import it.rcs.de.R
import it.rcs.restapi.AppSession
import it.rcs.restapi.Params
import it.rcs.restapi.data.repository.ServiceRepository
import it.rcs.restapi.data.repository.StatusRepository
import it.rcs.restapi.data.runa.RunaRepository
import it.rcs.restapi.data.runa.model.Error
import it.rcs.restapi.data.runa.model.Runa
import it.rcs.restapi.data.runa.model.RunaLinks
import it.rcs.restapi.data.runa.model.request.ActivationOptions
import it.rcs.restapi.data.runa.model.request.DoubleOptin
import it.rcs.restapi.data.runa.model.request.Privacy
import it.rcs.restapi.data.runa.model.request.RunaRequestBody
import it.rcs.restapi.data.runa.model.request.StdAuth
import it.rcs.restapi.data.runa.model.request.User
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

/**
 * The device status and the login, against the stand-in server and its login service, with the
 * keys that native-lib hands over. Nobody is subscribed: payment stays in force.
 */
@RunWith(RobolectricTestRunner::class)
class SessionTest {

    private lateinit var app: Application
    /**
     * Filled by setUp from the SSO answer; register and login read their URLs from it, so they
     * work only after setUp has run.
     */
    private lateinit var links: RunaLinks

    @Before
    fun setUp() = runBlocking {
        app = StandIn.app()
        // Clears any login left in AppSession, so the no-session test starts without a user.
        AppSession.resetLoginStatus(app)
        // The !! makes set-up fail at once when the services call gives no body, rather than in a
        // later test.
        AppSession.saveServiceResponse(ServiceRepository(app).callServices().await()!!)
        AppSession.loadServicesValues()
        // the login screens start from the SSO links, asked for with the provider key
        val sso = RunaRepository.getInstance(app).getRunaLink()!!
        AppSession.saveRunaResponse(sso.body())
        links = sso.body()!!.links!!
    }

    /**
     * Builds the fields every request here shares; callers add the email's user, credentials or
     * session id with apply.
     */
    private fun body(email: String) = RunaRequestBody().apply {
        // Needs Params to be initialised already, which StandIn.app does when no instance exists
        // yet.
        providerId = Params.getInstance()!!.keyRuna
        applicationId = app.getString(R.string.runa_application_id)
        this.email = email
    }

    /** Registers a new user as the registration screen does; the answer is not kept as the session. */
    private fun register(email: String, password: String) = runBlocking {
        val response = RunaRepository.getInstance(app).makeRunaCall(links.register!!.href!!, body(email).apply {
            user = User(email, null, "F", Privacy(true, false, false), null, null, ActivationOptions(DoubleOptin(false)),
                null, null, null, null, password)
        })!!
        // Only the HTTP code is checked; the answer is dropped, so AppSession's runaUserResponse
        // is left as it was.
        assertEquals(200, response.code())
    }

    /**
     * Returns the raw response, successful or not, so callers can read either body() or
     * errorBody().
     */
    private fun login(email: String, password: String) = runBlocking {
        RunaRepository.getInstance(app).makeRunaCall(links.login!!.href!!, body(email).apply { stdAuth = StdAuth(email, password) })!!
    }

    private fun newEmail() = "u" + UUID.randomUUID().toString().take(8) + "@example.com"

    @Test
    fun deviceStatusWithoutSessionIsNotSubscribed() = runBlocking {
        val response = StatusRepository.getInstance(app).callDeviceStatus()

        assertEquals(200, response.code())
        // Stores the status and then reads it back through AppSession, so the assertions check the
        // saved copy.
        AppSession.saveDeviceStatusResponse(response.body()!!.result!!.data)
        assertEquals(false, AppSession.getDeviceStatusResponse()!!.subscribed)
        assertEquals(null, AppSession.getDeviceStatusResponse()!!.userId)
        assertFalse(AppSession.isSubscribed())
    }

    @Test
    fun deviceStatusWithSessionNamesTheUserAndKeepsThePaywall() = runBlocking {
        val email = newEmail()
        register(email, "secret-1")
        // Saved before the status call, because the test then expects the status to name this
        // user.
        AppSession.saveRunaUserResponse(login(email, "secret-1").body())

        val response = StatusRepository.getInstance(app).callDeviceStatus()

        assertEquals(200, response.code())
        val status = response.body()!!.result!!.data!!
        // The numeric user id is compared as a string with the status's userId.
        assertEquals(AppSession.runaUserResponse!!.user!!.idUser.toString(), status.userId)
        assertEquals(false, status.subscribed)
        AppSession.saveDeviceStatusResponse(status)
        // Logged in but still not subscribed: no subscription was added on the server.
        assertFalse(AppSession.isSubscribed())
    }

    @Test
    fun loginWithAWrongPasswordGivesTheMappedError() {
        val email = newEmail()
        register(email, "secret-2")

        val response = login(email, "wrong")

        // isSuccessful is false for any non-2xx code; the body is then null and the answer is in
        // errorBody.
        assertFalse(response.isSuccessful)
        // parsed as RunaViewModel.parseError reads it
        val adapter: JsonAdapter<Runa<Error>> = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            .adapter(object : TypeToken<Runa<Error>>() {}.type)
        // errorBody().string() reads the body, and the test reads it only once.
        assertEquals("5.1", adapter.fromJson(response.errorBody()!!.string())!!.error!!.errorList!!.first().errorCode)
    }

    @Test
    fun loginWithTheRightPasswordOpensASessionThatReadsTheUser() = runBlocking {
        val email = newEmail()
        register(email, "secret-3")

        val response = login(email, "secret-3")

        assertEquals(200, response.code())
        // Besides HTTP 200, the answer's own status field must be 0.
        assertEquals(0, response.body()!!.status)
        AppSession.saveRunaUserResponse(response.body())
        val userLinks = AppSession.runaUserResponse!!.links!!
        // The user-data link comes from the login answer, and the request carries that answer's
        // session id.
        val data = RunaRepository.getInstance(app).makeRunaCallGetData(userLinks.getUserData!!.href!!,
            body(email).apply { sessionId = AppSession.runaUserResponse!!.sessionId })!!
        assertEquals(200, data.code())
        assertEquals(email, data.body()!!.user!!.email)
        // Checked after the data call too, so the call did not clear the saved session.
        assertNotNull(AppSession.runaUserResponse!!.sessionId)
    }
}
