/*
 * Runs the reader on ReaderServer's sample issue in two ways. One opens it as the app does,
 * through FlipperBuilder.build on a bare activity and then launching the Flipper intent it
 * started. The other runs the Downloader directly and waits on a latch for its end. Each test that
 * needs the timone adds a subscription for this device first, because the server withholds the
 * timone without one. tearDown closes every reader still open and removes the subscription. Files
 * in the app's folder and ConfigurationDB records checked here are the ones the reader and
 * Downloader write.
 */
package it.taldalor.flipper

import android.app.Activity
import android.app.Application
import android.widget.TextView
import it.rcs.AppStart
import it.rcs.AppTest
import it.rcs.restapi.URL_DEPLOY
import it.rcs.restapi.URL_ENDPOINT
import it.rcs.server.StandIn
import it.taldalor.ReaderServer
import it.taldalor.ReaderServer.EDITION
import it.taldalor.ReaderServer.ISSUE
import it.taldalor.ReaderServer.NEWSPAPER
import it.taldalor.db.ConfigurationDB
import it.taldalor.flipper.download.Downloader
import it.taldalor.flipper.download.OnDownload
import it.taldalor.flipper.pager.FlipperPager
import it.taldalor.models.edicola.Issue
import it.taldalor.models.timone.Page
import it.taldalor.models.timone.Timone
import it.taldalor.sfogliatore.R
import it.taldalor.utils.FileUtility
import it.taldalor.utils.PDFUtility
import it.taldalor.utils.SQLiteTimoneHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The reader's jobs on the stand-in server's sample issue, opened as BasicActivity.openIssue
 * opens it: FlipperBuilder from an activity, then Flipper with the started intent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReaderJobsTest : AppTest() {

    private lateinit var app: Application
    /**
     * Every Flipper from openFlipper is added here, so tearDown can close the ones still running
     * even when an assertion stopped the test.
     */
    private val opened = mutableListOf<Flipper>()

    @Before
    fun setUp() {
        app = ReaderServer.app()
    }

    /** Leaves each reader as the user does (its back arrow), which also drops its shared download. */
    @After
    fun tearDown() {
        opened.filter { !it.isFinishing }.forEach { HomeReader.close(it) }
        // Called in every test, including those that never subscribed.
        ReaderServer.unsubscribe(app)
    }

    /**
     * A null timone is passed on to setTimone unchanged.
     */
    private fun openFlipper(timone: Timone?): Flipper {
        // build() does not show the reader itself; it starts an intent on this activity, which
        // Robolectric records and which is read back next.
        val home = Robolectric.buildActivity(Activity::class.java).create().get()
        FlipperBuilder.getBuilder(URL_ENDPOINT, URL_DEPLOY, ReaderServer.params(app)).setNewspaper(NEWSPAPER)
            .setEdition(EDITION).setIssue(ISSUE).setPagina(1).setSinglePage(0)
            .setTimone(timone).withBottomSheetThumb(true).withButtonSfoglio(true)
            .build(home)
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(Flipper::class.java.name, intent.component!!.className)
        return (AppStart.launch(intent) as Flipper).also { opened.add(it) }
    }

    private fun pagerOf(flipper: Flipper) = flipper.findViewById<FlipperPager>(R.id.pager_flipper)

    /** Runs the Downloader as Flipper.startDownloader does and waits for its end. */
    private fun download(timone: Timone?): Pair<Timone?, String?> {
        // Counted down by either timoneError or completed, so await ends on success or on failure;
        // the other callbacks are ignored.
        val done = CountDownLatch(1)
        var result: Timone? = null
        var error: String? = null
        val downloader = Downloader(app, NEWSPAPER, EDITION, ISSUE, URL_ENDPOINT, URL_DEPLOY, timone)
        downloader.setOnDownloadListener(object : OnDownload {
            override fun started(progress: Int, maxProgress: Int) {}
            override fun timoneCompleted(timoneLight: Timone) {}
            override fun timoneError(message: String) { error = message; done.countDown() }
            override fun sqlCompleted() {}
            override fun coverCompleted(progress: Int, maxProgress: Int) {}
            override fun thumbCompleted(progress: Int, maxProgress: Int, page: Page) {}
            override fun pageCompleted(progress: Int, maxProgress: Int, page: Page) {}
            override fun pdfCompleted(progress: Int, maxProgress: Int, page: Page) {}
            override fun completed(timone: Timone, message: String) { result = timone; done.countDown() }
        })
        downloader.start()
        // Fails when neither callback fires within 30 seconds.
        assertTrue(done.await(30, TimeUnit.SECONDS))
        assertEquals(downloader.maxProgress, downloader.progress)
        // first is set only by completed and second only by timoneError.
        return result to error
    }

    @Test
    fun anIssueOpensWithItsPagesAndIsWithheldWithoutSubscription() {
        // Only deviceid changes, to one with no subscription, so timone() gives null.
        val unsubscribed = ReaderServer.params(app).apply { put("deviceid", "device-without-subscription") }
        assertNull(ReaderServer.timone(unsubscribed))

        val timone = ReaderServer.subscribedTimone(app)
        val flipper = openFlipper(timone)
        val pager = pagerOf(flipper)
        // awaitMain stops after 15 seconds without failing, so a download that never finishes
        // shows up in the assertions below.
        StandIn.awaitMain { pager.adapter != null && File(timone.getPathFolderVersion(app), "low/4.jpg").exists() }

        // portrait: one page an item
        assertEquals(4, pager.adapter!!.count)
        assertEquals(0, pager.currentItem)
        assertEquals("01", flipper.findViewById<TextView>(R.id.text_flipper).text.toString())
        // The low image of item 0 is read from the version folder and must not be empty.
        assertTrue(File(timone.getPage(0).getPathLow(timone.getPathFolderVersion(app))).length() > 0)
        // the opened issue is recorded as downloaded
        assertEquals(timone.version, ConfigurationDB(app).getDownloadedIssue(NEWSPAPER, ISSUE, EDITION)!!.version)
        HomeReader.close(flipper)
    }

    @Test
    fun aNewerVersionOfAKeptIssueReplacesItsFolderAndRecord() {
        val timone = ReaderServer.subscribedTimone(app)
        // an earlier version was kept before
        val old = File(timone.getPathFolderTimone(app), "0").apply { mkdirs() }
        val db = ConfigurationDB(app)
        db.insertDownloadedIssue(Issue().apply { newspaper = NEWSPAPER; edition = EDITION; issue = ISSUE; version = "0"; coverLow = "$old/cover_low.jpg" })

        val flipper = openFlipper(timone)
        // Waits for the record to change rather than for the pages, because the replacement is
        // what the test checks.
        StandIn.awaitMain { db.getDownloadedIssue(NEWSPAPER, ISSUE, EDITION)!!.version == timone.version }
        val kept = db.getDownloadedIssue(NEWSPAPER, ISSUE, EDITION)!!
        assertFalse(old.exists())
        assertEquals(timone.version, kept.version)
        assertEquals(timone.getPathCoverLow(app), kept.coverLow)
        HomeReader.close(flipper)
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    fun landscapeShowsTheCoverAloneThenSpreadsOfTwoPages() {
        val flipper = openFlipper(ReaderServer.subscribedTimone(app))
        val pager = pagerOf(flipper)
        StandIn.awaitMain { pager.adapter != null }

        // pages 1 | 2 3 | 4
        assertEquals(3, pager.adapter!!.count)
        assertEquals("01", flipper.findViewById<TextView>(R.id.text_flipper).text.toString())
        pager.setCurrentItem(1, false)
        StandIn.awaitMain { true }
        assertEquals("02 / 03", flipper.findViewById<TextView>(R.id.text_flipper).text.toString())
        pager.setCurrentItem(2, false)
        StandIn.awaitMain { true }
        assertEquals("04", flipper.findViewById<TextView>(R.id.text_flipper).text.toString())

        // page 3 is on the spread of item 1, page 4 on item 2
        assertEquals(1, Flipper.getPositionFromRealPage(flipper, 3))
        assertEquals(2, Flipper.getPositionFromRealPage(flipper, 4))
        HomeReader.close(flipper)
    }

    @Test
    fun aBookmarkTogglesOnTheShownPageAndTheIssueReopensAtIt() {
        val timone = ReaderServer.subscribedTimone(app)
        val flipper = openFlipper(timone)
        val pager = pagerOf(flipper)
        StandIn.awaitMain { pager.adapter != null }
        // Item 2 in portrait is page 3, which is the page the bookmark then records.
        pager.setCurrentItem(2, false)
        StandIn.awaitMain { true }

        flipper.findViewById<android.view.View>(R.id.item_bookmark).performClick()
        assertEquals(3, ConfigurationDB(app).loadBookmark(NEWSPAPER, EDITION, ISSUE)!!.page)
        HomeReader.close(flipper)

        val reopened = openFlipper(timone)
        StandIn.awaitMain { pagerOf(reopened).adapter != null }
        // Reopening without a page goes to the bookmark, page 3, which is item 2 again.
        assertEquals(2, pagerOf(reopened).currentItem)
        reopened.findViewById<android.view.View>(R.id.item_bookmark).performClick()
        // A second tap on the same page removes the bookmark.
        assertNull(ConfigurationDB(app).loadBookmark(NEWSPAPER, EDITION, ISSUE))
        HomeReader.close(reopened)
    }

    @Test
    fun searchHitsLieOnTheArticleTitleInPageCoordinates() {
        // The issue is downloaded first, so the page's PDF is on disk for the search.
        val timone = download(ReaderServer.subscribedTimone(app)).first!!
        val folder = timone.getPathFolderVersion(app)
        val page = timone.getPage(0)
        // The query's case differs from the title's, yet exactly one hit is expected.
        val hits = PDFUtility().searchInPDFPage(page, page.getPathPDF(folder), "LEGGERE il futuro")!!
        assertEquals(1, hits.size)
        val hit = hits.first
        // Hit coordinates are in the PDF page's units, compared within half a unit.
        assertEquals(595f, hit.pageWidth, 0.5f)
        assertEquals(842f, hit.pageHeight, 0.5f)

        // the title is written 6 points in and 18 points down from the top-left of its article's box
        val box = SQLiteTimoneHelper.loadGeometry(timone.getPathSQLite(folder)).first { it.page == 1 && it.typeId == 2 }
        // For example, box.x = 0.1 expects hit.x near 0.1 × 595 + 6 = 65.5, within 1.
        assertEquals(box.x * 595f + 6f, hit.x, 1f)
        // hit.y + hit.height is the bottom of the hit, expected 18 points below the box's top,
        // within 2.
        assertEquals(box.y * 842f + 18f, hit.y + hit.height, 2f)
        assertTrue(hit.width > 0 && hit.height > 0)
        // A null query gives null, not an empty list.
        assertNull(PDFUtility().searchInPDFPage(page, page.getPathPDF(folder), null))
    }

    @Test
    fun theDownloaderFillsTheIssueFolderAndTheIssueIsThenSavedForOffline() {
        // Checked first, so the later true result shows that this download saved the issue.
        assertFalse(FileUtility.issueIsSaved(app, NEWSPAPER, EDITION, ISSUE))
        val timone = download(ReaderServer.subscribedTimone(app)).first!!

        val folder = File(timone.getPathFolderVersion(app))
        // timone.json lies in the timone folder, one level above the version folder holding the
        // rest.
        assertTrue(File(timone.getPathFolderTimone(app), "timone.json").isFile)
        for (name in listOf("issue.sqlite", "cover.jpg", "cover_low.jpg", "enrichments/link.png", "enrichments/gallery.png"))
            assertTrue(name, File(folder, name).length() > 0)
        // Pages are numbered 1 to 4 in file names, with a PDF, a low image and a thumbnail for
        // each.
        for (p in 1..4) for (name in listOf("pdf/$p.pdf", "low/$p.jpg", "thumb/$p.jpg"))
            assertTrue(name, File(folder, name).length() > 0)
        assertTrue(FileUtility.issueIsSaved(app, NEWSPAPER, EDITION, ISSUE))

        // with no timone given, the saved timone.json is read back
        val offline = download(null).first!!
        assertEquals(timone.version, offline.version)
        assertNotNull(offline.getPage(3).sectionDescription)
    }
}
