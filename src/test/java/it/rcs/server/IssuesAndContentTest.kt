/*
 * Fetches the newsstand, the archive of one year and a content zip from the StandIn server through
 * the app's repositories, and checks the parsed data and the files written. The repository calls
 * return LiveData whose value is read at once as a resource with a status and data. The zip test
 * first needs the configuration, since the feed URL comes from AppSession; from the feed it takes
 * the first content with a zip, then downloads it through ZipRepository. The download reports
 * through a callback, so the test waits on the main thread until the callback has run, then checks
 * the stored etag and the unpacked folder. setUp clears every table before each test.
 */
package it.rcs.server

import android.app.Application
import it.rcs.database.db.AppDatabase
import it.rcs.restapi.AppSession
import it.rcs.restapi.data.repository.ArchiveRepository
import it.rcs.restapi.data.repository.ContenutoRepository
import it.rcs.restapi.data.repository.NewsstandRepository
import it.rcs.restapi.data.repository.SavedZipEtag
import it.rcs.restapi.data.repository.ServiceRepository
import it.rcs.restapi.data.repository.ZipRepository
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.extensions.Status
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The issues and the contents that the app fetches from the stand-in server: the newsstand, the
 * archive of one year, and a content zip unpacked into the app's files.
 */
@RunWith(RobolectricTestRunner::class)
class IssuesAndContentTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = StandIn.app()
        AppDatabase.getDBinstance(app).clearAllTables()
    }

    @Test
    fun newsstandGivesEachEditionItsIssues() = runBlocking {
        // The flag is passed as true for this fetch; the value is read right away.
        val resource = NewsstandRepository.getInstance(app).getNewsstands(true).value!!

        assertEquals(Status.SUCCESS, resource.status)
        val newspapers = resource.data!!.newsstand!!.single()!!.newspapers!!
        // There is a single newsstand, and it holds at least two newspapers.
        assertTrue(newspapers.size >= 2)
        val issues = newspapers.flatMap { it.editions!! }.flatMap { it!!.issues!! }
        assertTrue(issues.isNotEmpty())
        // Each issue is an eight-digit string, and each has a high-resolution cover.
        issues.forEach { assertTrue(it.issue.matches(Regex("\\d{8}"))); assertNotNull(it.coverHigh) }
    }

    @Test
    fun archiveOfAYearHoldsOnlyThatYearsIssues() = runBlocking {
        // Asks for the archive of the year "2023", with the flag passed as false.
        val resource = ArchiveRepository.getInstance(app).getArchives(false, "2023").value!!

        assertEquals(Status.SUCCESS, resource.status)
        val issues = resource.data!!.newspapers!!.flatMap { it!!.editions!! }.flatMap { it!!.issues!! }.map { it.issue }
        assertTrue(issues.isNotEmpty())
        // The year check is a prefix match, so every issue string must begin with "2023".
        issues.forEach { assertTrue(it, it.startsWith("2023")) }
    }

    @Test
    fun contentZipIsDownloadedWithItsEtagAndUnpacked() {
        val url = runBlocking {
            // urlFeed is empty until the configuration is saved and loaded, so this must run
            // first.
            AppSession.saveServiceResponse(ServiceRepository(app).callServices().await()!!)
            AppSession.loadServicesValues()
            val feed = ContenutoRepository.getInstance(app).getHomeRassegna(true, AppSession.urlFeed!!).value!!.data!!
            // Takes the first content, across all blocks, that has a zip URL.
            feed.homescreen!!.blocco!!.flatMap { it!!.content!! }.first { it!!.contentUrlZip != null }!!.contentUrlZip!!
        }
        val zipRepository = ZipRepository.getInstance(app)
        var outcome: String? = null
        zipRepository.zipCall(url, false, object : ClickCallBackInterface<String, String> {
            override fun onSuccess(value: String?) { outcome = "ok" }
            override fun onError(value: String) { outcome = "error $value" }
        })
        // StandIn.awaitMain keeps checking until one of the callback methods has set outcome.
        StandIn.awaitMain { outcome != null }

        assertEquals("ok", outcome)
        val name = File(url).name
        // The etag is stored under the zip's file name; for ".../tema-1.zip" the key is
        // "tema-1.zip".
        assertTrue(SavedZipEtag.etag!![name]!!.isNotBlank())
        // The zip is unpacked into filesDir/CDG under its name without ".zip", for example
        // CDG/tema-1, which must contain index.html.
        val folder = File(zipRepository.application.filesDir, "CDG/" + name.removeSuffix(".zip"))
        assertTrue(File(folder, "index.html").isFile)
        // The downloaded zip itself is not left in CDG after unpacking.
        assertFalse(File(zipRepository.application.filesDir, "CDG/$name").exists())
    }
}
