/*
 * Fetches the configuration and the menus from the StandIn server through the app's own
 * repositories and checks what they yield. The configuration check goes through AppSession: the
 * response is saved first, then loadServicesValues derives the session's URLs and flags from it.
 * The menu check compares what the repository returned with what it stored in the database. setUp
 * clears every table before each test, so the database holds only what that test fetched.
 */
package it.rcs.server

import android.app.Application
import it.rcs.database.datasource.MenuLocalDataSource
import it.rcs.database.db.AppDatabase
import it.rcs.restapi.AppSession
import it.rcs.restapi.data.repository.MenuRepository
import it.rcs.restapi.data.repository.ServiceRepository
import it.rcs.utility.extensions.Status
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * What the splash screen loads from the stand-in server before the main screen: the configuration
 * and the menus.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigurationAndMenusTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = StandIn.app()
        // Without this, menus stored by earlier tests would mix with the ones fetched here.
        AppDatabase.getDBinstance(app).clearAllTables()
    }

    @Test
    fun configurationPointsEveryUrlBackAtTheServer() = runBlocking {
        val services = ServiceRepository(app).callServices().await()!!
        // The derived values are read only after loadServicesValues, so this order must stay.
        AppSession.saveServiceResponse(services)
        AppSession.loadServicesValues()

        // Only values containing "://" count as absolute URLs; more than ten must be present, and
        // each must point at the local server.
        val urls = services.mapNotNull { it.url }.filter { it.contains("://") }
        assertTrue(urls.size > 10)
        urls.forEach { assertTrue(it, it.startsWith("http://localhost:8976/")) }
        listOf(AppSession.cdgAssetsZip, AppSession.urlFeed, AppSession.boxPromoLink, AppSession.urlOriginalsIndex,
            AppSession.urlTerms, AppSession.getUrlPrivacy(), AppSession.urlDeleteAccount, AppSession.endpointRicerca,
            AppSession.endpointRicercaAutocomplete, AppSession.endpointRicercaAutocompleteField, AppSession.endpointRunaSso,
            AppSession.endpointNewsletter, AppSession.endpointNewsletterSubscribe, AppSession.endpointNewsletterUnsubscribe)
            .forEach { assertTrue("$it", it!!.startsWith("http://localhost:8976/")) }
        assertFalse(AppSession.showAdv())
    }

    @Test
    fun menusAreStoredInTheDatabase() = runBlocking {
        // The LiveData's value is read at once, so it must already hold the final result when
        // getMenuOptions returns.
        val resource = MenuRepository.getInstance(app).getMenuOptions().value!!

        assertEquals(Status.SUCCESS, resource.status)
        val stored = MenuLocalDataSource(app).getMenuList()
        assertEquals(listOf("Main", "General"), stored.map { it.name })
        assertTrue(stored.first { it.name == "Main" }.items!!.any { it.action == "open.home" })
        // The returned menus have the same names, in the same order, as the stored ones.
        assertEquals(stored.map { it.name }, resource.data!!.menus!!.map { it!!.name })
    }
}
