/*
 * Drives the personal archive, offline reading, the silent push and the download queue through
 * Robolectric against the local server, each test starting from HomeReader's main screen. main()
 * subscribes this device and keeps the Application in app, which tearDown uses to drop the
 * subscription and the archive entries of the sample issue and of second. Connectivity is switched
 * by replacing the shadowed active network and putting the saved one back. Kept issues are looked
 * for in the files of whatever Application DownloadManager holds, read by reflection. Between each
 * action and its checks, StandIn.awaitMain and AppStart.run wait for the app to catch up.
 */
package it.rcs.de.archive

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.RemoteMessage
import it.rcs.AppStart
import it.rcs.AppTest
import it.rcs.database.datasource.SavedItemLocalDataSource
import it.rcs.de.R
import it.rcs.de.download.DownloadManager
import it.rcs.de.download.IDownloader
import it.rcs.de.ui.archive.ArchiveActivity
import it.rcs.de.utils.notifications.FirebaseConstants
import it.rcs.de.utils.notifications.MessagingService
import it.rcs.restapi.URL_ENDPOINT
import it.rcs.server.StandIn
import it.taldalor.ReaderServer
import it.taldalor.ReaderServer.EDITION
import it.taldalor.ReaderServer.ISSUE
import it.taldalor.ReaderServer.NEWSPAPER
import it.taldalor.api.CallApi
import it.taldalor.flipper.Flipper
import it.taldalor.flipper.HomeReader
import it.taldalor.flipper.ReaderFromHomeTest
import it.taldalor.flipper.SfoglioKeyBundle
import it.taldalor.flipper.pager.FlipperPager
import it.taldalor.utils.FileUtility
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The personal archive, keeping issues for offline reading and the silent push, from the app's
 * start on the stand-in server, with a subscription for this device where an issue is downloaded.
 */
@RunWith(RobolectricTestRunner::class)
class ArchiveAndOfflineTest : AppTest() {

    /**
     * Set by main() or directly by the queue test; tearDown checks isInitialized, so a test that
     * fails before either leaves nothing to undo.
     */
    private lateinit var app: Application
    /**
     * Newspaper, edition and issue of a second archive entry, kept as a triple so tearDown can
     * remove it together with the sample issue.
     */
    private val second = Triple("QS", "ED", "20240512")

    private fun main(): Activity = HomeReader.mainScreen(subscribed = true).also { app = it.application }

    @After
    fun tearDown() {
        // Without this, reading the unset lateinit app would throw and hide the test's own
        // failure.
        if (!::app.isInitialized) return
        ReaderServer.unsubscribe(app)
        // Both issues a test may have saved are removed, so the archive starts empty for the next
        // test in this JVM.
        ReaderFromHomeTest.removeFromPersonalArchive(app, listOf(Triple(NEWSPAPER, EDITION, ISSUE), second))
    }

    private fun setOnline(online: Boolean) {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The network in use is saved only when going offline, and going online restores that
        // saved value, so calls must alternate, starting with false.
        if (!online) saved = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(if (online) saved else null)
    }
    /**
     * Null until the first setOnline(false).
     */
    private var saved: android.net.NetworkInfo? = null

    /**
     * Where DownloadManager keeps issues: the files of the Application it was first made with (a
     * singleton, which in this JVM may be an earlier test's).
     */
    private fun downloads(): Application = DownloadManager::class.java.getDeclaredField("application")
        .apply { isAccessible = true }.get(DownloadManager.getInstance(app)) as Application

    private fun lastDialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    private fun confirmLastDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StandIn.awaitMain { true }
    }

    /** The drawer's own item for the personal archive, as the user taps it. */
    private fun openArchive(main: Activity): ArchiveActivity {
        // The item is found by its shown title, not by id; performItemAction then runs it as a tap
        // does, and the activity it starts is launched from the shadow's record of started
        // intents.
        val nav = main.findViewById<NavigationView>(R.id.navigation_view)
        val item = (0 until nav.menu.size()).map { nav.menu.getItem(it) }.first { it.title == "Archivio personale" }
        (nav.menu as MenuBuilder).performItemAction(item, 0)
        return AppStart.launch(shadowOf(main).nextStartedActivity) as ArchiveActivity
    }

    @Test
    fun thePersonalArchiveListsDownloadsOpensAndRemovesItsItems() {
        val main = main()
        // saved earlier from the reader's popup: another issue, then the sample issue and its page 2
        val params = ReaderServer.params(app)
        // Each list is destructured into newspaper, edition, issue and page: the second issue at
        // page 0, then the sample issue at page 0 and at page 2.
        for ((n, e, i, page) in listOf(listOf(second.first, second.second, second.third, "0"), listOf(NEWSPAPER, EDITION, ISSUE, "0"), listOf(NEWSPAPER, EDITION, ISSUE, "2")))
            CallApi.getInstance().saveContentPersonalArchive(URL_ENDPOINT, params + mapOf("newspaper" to n, "edition" to e, "issue" to i, "page" to page))

        val archive = openArchive(main)
        assertEquals("Archivio personale", archive.findViewById<TextView>(R.id.archive_title).text.toString())
        val sections = archive.findViewById<RecyclerView>(R.id.archive_recycler_sections)
        val items = archive.findViewById<RecyclerView>(R.id.archive_recycler_items)
        // The list fills asynchronously; the extra run lets the rows be laid out, so
        // findViewHolderForAdapterPosition finds them.
        StandIn.awaitMain { items.adapter!!.itemCount > 0 }
        AppStart.run(300)
        fun row(i: Int) = items.findViewHolderForAdapterPosition(i)!!.itemView
        fun type(i: Int) = row(i).findViewById<TextView>(R.id.archive_item_type).text.toString()
        // One section per newspaper. In the first section, the page-2 entry comes before the whole
        // edition.
        assertEquals(2, sections.adapter!!.itemCount)
        assertEquals(listOf("Pagina 2", "Edizione completa"), (0 until items.adapter!!.itemCount).map { type(it) })

        // the download icon keeps the whole issue on the device; the row then opens it in the reader
        fun icon(i: Int) = shadowOf(row(i).findViewById<ImageView>(R.id.archive_right_icon).drawable).createdFromResId
        // Taps the row's download icon, waits until it turns into the phone icon that marks a kept
        // issue, then taps the row and returns the reader intent it starts.
        fun downloadAndOpen(i: Int): android.content.Intent {
            row(i).findViewById<View>(R.id.archive_right_icon).performClick()
            StandIn.awaitMain { icon(i) == R.drawable.ic_phone }
            assertEquals(R.drawable.ic_phone, icon(i))
            row(i).performClick()
            var reader: android.content.Intent? = null
            // nextStartedActivity hands out each intent only once, so it is captured inside the
            // wait rather than read again afterwards.
            StandIn.awaitMain { shadowOf(archive).nextStartedActivity?.also { reader = it } != null }
            return reader!!
        }
        // Row 1 is the whole edition, not yet on the device.
        assertEquals(R.drawable.ic_download, icon(1))
        val reader = downloadAndOpen(1)
        val local = SavedItemLocalDataSource(app)
        // The download is recorded twice: in the local database of saved items and as issue files
        // in DownloadManager's application.
        assertTrue(local.itemExist(NEWSPAPER, EDITION, ISSUE, "0"))
        assertTrue(FileUtility.issueIsSaved(downloads(), NEWSPAPER, EDITION, ISSUE))
        assertEquals(Flipper::class.java.name, reader.component!!.className)
        assertEquals(ISSUE, reader.getStringExtra(SfoglioKeyBundle.INTENT_EXTRA_ISSUE.value))

        // the saved page, once downloaded, opens alone in the reader, whose download then ends
        val single = downloadAndOpen(0)
        // The page-2 entry sends its page number, so the reader shows that page alone.
        assertEquals(2, single.getIntExtra(SfoglioKeyBundle.INTENT_EXTRA_SINGLE_PAGE.value, 0))
        val page = AppStart.launch(single) as Flipper
        val content = page.findViewById<android.view.ViewGroup>(android.R.id.content)
        // The progress bar is the content view's only direct ProgressBar child; the test waits
        // until it is hidden, then checks that it had reached its maximum.
        val bar = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<ProgressBar>().single()
        AppStart.until(20_000) { bar.visibility == View.GONE }
        assertEquals(bar.max, bar.progress)
        assertEquals(View.GONE, bar.visibility)
        HomeReader.close(page)

        // a swipe removes the downloaded copy only (after confirming)
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get((0 until items.itemDecorationCount).map { items.getItemDecorationAt(it) }.first { it is ItemTouchHelper }) as ItemTouchHelper.Callback
        // The swipe callback is read from ItemTouchHelper's private mCallback field, reached
        // through the RecyclerView's item decorations, and called directly as if row 1 had been
        // swiped left.
        swipe.onSwiped(items.findViewHolderForAdapterPosition(1)!!, ItemTouchHelper.LEFT)
        confirmLastDialog()
        StandIn.awaitMain { !local.itemExist(NEWSPAPER, EDITION, ISSUE, "0") }
        AppStart.run(300)
        // The entry stays in the list; only its local copy goes, so the icon reverts to download.
        assertEquals(2, items.adapter!!.itemCount)
        assertEquals(R.drawable.ic_download, icon(1))

        // edit mode: the bin removes an item from the archive, on the server too
        archive.findViewById<TextView>(R.id.edit_button).performClick()
        AppStart.run(300)
        // Edit mode shows a bin on each row; row 0 is the page-2 entry.
        assertEquals(View.VISIBLE, row(0).findViewById<ImageView>(R.id.archive_bin_left_img).visibility)
        row(0).findViewById<View>(R.id.archive_bin_left_img).performClick()
        confirmLastDialog()
        StandIn.awaitMain { items.adapter!!.itemCount == 1 }
        AppStart.run(300)
        assertEquals("Edizione completa", type(0))
        // The server's archive for this device is fetched directly; entries appear there as
        // newspaper-edition-issue-page, so the removed page's key must be absent.
        val remote = java.net.URL(URL_ENDPOINT + "personal-archive?deviceid=" + params["deviceid"]).readText()
        assertFalse(remote.contains("$NEWSPAPER-$EDITION-$ISSUE-2"))

        // the other newspaper's section shows its own item, which opens as tapped once downloaded
        archive.findViewById<TextView>(R.id.edit_button).performClick()
        // Position 1 is the other newspaper's section, which holds only the second issue.
        sections.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppStart.run(300)
        assertEquals(1, items.adapter!!.itemCount)
        assertEquals(second.third, downloadAndOpen(0).getStringExtra(SfoglioKeyBundle.INTENT_EXTRA_ISSUE.value))
    }

    @Test
    fun anIssueReadOnceOpensWithoutConnectionAndAnUnsavedOneAlerts() {
        val main = main()
        setOnline(false)
        // Offline, with nothing read before, the cover opens no reader and a dialog reports the
        // missing connection.
        assertNull(HomeReader.tapCover(main, 2_000))
        assertEquals("Connessione assente o servizio momentaneamente non disponibile", lastDialogMessage())

        setOnline(true)
        // Reading the issue once while online leaves it on the device for the offline attempt.
        HomeReader.close(HomeReader.openCover(main))
        setOnline(false)
        val intent = HomeReader.tapCover(main)!!
        // The offline intent carries no INTENT_EXTRA_APP_TIMONE extra.
        assertNull(intent.getParcelableExtra<android.os.Parcelable>(SfoglioKeyBundle.INTENT_EXTRA_APP_TIMONE.value))
        val offline = AppStart.launch(intent) as Flipper
        val pager = offline.findViewById<FlipperPager>(it.taldalor.sfogliatore.R.id.pager_flipper)
        StandIn.awaitMain { pager.adapter != null }
        // The reader's pager offers 4 pages from the copy on the device.
        assertEquals(4, pager.adapter!!.count)
        HomeReader.close(offline)
    }

    @Test
    fun aSilentPushDownloadsTheIssueInTheBackground() {
        main()
        // a reader opened by an earlier test of this JVM may have kept the issue
        File(downloads().filesDir, "issues/$NEWSPAPER/$EDITION/$ISSUE").deleteRecursively()
        assertFalse(FileUtility.issueIsSaved(downloads(), NEWSPAPER, EDITION, ISSUE))
        // A data message with the silent type and the issue's three keys.
        val push = RemoteMessage.Builder("standin@fcm.googleapis.com")
            .addData(FirebaseConstants.PUSH_EXTRA_TYPE, FirebaseConstants.PUSH_EXTRA_TYPE_SILENT)
            .addData(FirebaseConstants.PUSH_EXTRA_NEWSPAPER, NEWSPAPER)
            .addData(FirebaseConstants.PUSH_EXTRA_EDITION, EDITION)
            .addData(FirebaseConstants.PUSH_EXTRA_ISSUE, ISSUE).build()
        // setupService builds the service as Android would, and the message is handed to it
        // directly.
        Robolectric.setupService(MessagingService::class.java).onMessageReceived(push)
        // The test waits for the low image of page 4, which the check below counts as part of a
        // complete download.
        StandIn.awaitMain { HomeReader.issueFile(downloads(), "low/4.jpg").exists() }
        assertTrue(FileUtility.issueIsSaved(downloads(), NEWSPAPER, EDITION, ISSUE))
        assertTrue(HomeReader.issueFile(downloads(), "thumb/4.jpg").length() > 0)
    }

    @Test
    fun theDownloadQueueReportsAWithheldIssueAsAnErrorAndGoesOnToTheNextOne() {
        // The queue test starts without a subscription, so both requested issues are withheld.
        app = HomeReader.mainScreen(subscribed = false).application
        // A synchronized list, so callback writes and the test's reads don't race, whatever thread
        // the queue reports on.
        val events = java.util.Collections.synchronizedList(mutableListOf<String>())
        fun listener(name: String) = object : IDownloader {
            override fun started() {}
            override fun progress(progress: Int, maxProgress: Int) {}
            override fun completed(id: String) { events.add("$name completed $id") }
            override fun error() { events.add("$name error") }
        }
        // issues no other test downloads, so none is on the device
        val queue = DownloadManager.getInstance(app)
        queue.addItemToQueue("QS", "ED", "20240511", 0, listener("first"))
        queue.addItemToQueue(NEWSPAPER, EDITION, "20240505", 0, listener("second"))
        StandIn.awaitMain { events.size == 2 }
        // Both requests end in error, in the order they were queued: a refusal does not stop the
        // queue.
        assertEquals(listOf("first error", "second error"), events.toList())

        ReaderServer.subscribedTimone(app)
        queue.addItemToQueue(NEWSPAPER, EDITION, "20240505", 0, listener("third"))
        StandIn.awaitMain { events.size == 3 }
        // Once subscribed, the same issue completes, reported with the id
        // newspaper/edition/issue/page.
        assertEquals("third completed $NEWSPAPER/$EDITION/20240505/0", events[2])
        assertTrue(FileUtility.issueIsSaved(downloads(), NEWSPAPER, EDITION, "20240505"))
    }
}
