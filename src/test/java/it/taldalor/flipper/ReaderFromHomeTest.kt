package it.taldalor.flipper

import android.app.Application
import android.os.SystemClock
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import it.rcs.AppStart
import it.rcs.AppTest
import it.rcs.database.datasource.SavedItemLocalDataSource
import it.rcs.database.model.SavedItemLocal
import it.rcs.restapi.URL_DEPLOY
import it.rcs.restapi.URL_ENDPOINT
import it.rcs.server.StandIn
import it.rcs.sharedrcs.videoplayer.CustomVideoPlayer
import it.rcs.sharedrcs.webview.WebViewActivity
import it.taldalor.ReaderServer
import it.taldalor.ReaderServer.EDITION
import it.taldalor.ReaderServer.ISSUE
import it.taldalor.ReaderServer.NEWSPAPER
import it.taldalor.flipper.article.Article
import it.taldalor.flipper.enrichments.ELink
import it.taldalor.flipper.pager.FlipperPager
import it.taldalor.flipper.pager.FlipperSurface
import it.taldalor.sfogliatore.R
import it.rcs.sharedrcs.photogallery.GalleryActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/**
 * The reader's jobs as the user reaches them: the app started, the home cover tapped (with a
 * subscription for this device), then the reader's own buttons, sheets and page taps.
 */
@RunWith(RobolectricTestRunner::class)
class ReaderFromHomeTest : AppTest() {

    private lateinit var app: Application
    private var flipper: Flipper? = null

    private fun open(): Flipper {
        val main = HomeReader.mainScreen(subscribed = true)
        app = main.application
        return HomeReader.openCover(main).also { flipper = it }
    }

    @After
    fun tearDown() {
        flipper?.takeIf { !it.isFinishing }?.let { HomeReader.close(it) }
        if (::app.isInitialized) {
            ReaderServer.unsubscribe(app)
            removeFromPersonalArchive(app)
        }
    }

    private fun pager(f: Flipper) = f.findViewById<FlipperPager>(R.id.pager_flipper)
    private fun label(f: Flipper) = f.findViewById<TextView>(R.id.text_flipper).text.toString()
    private fun click(f: Flipper, id: Int) { f.findViewById<View>(id).performClick(); StandIn.awaitMain { true } }

    /** A single tap on the shown page at (x, y) in page coordinates, as FlipperSurfaceListener maps it back. */
    private fun tapPage(surface: FlipperSurface, x: Int, y: Int) {
        val total = surface.page_rect_total
        val ex = (x + surface.offSetX - total.centerX()) * surface.scale + total.centerX()
        val ey = (y + surface.offSetY - total.centerY()) * surface.scale + total.centerY()
        val t = SystemClock.uptimeMillis()
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ex, ey, 0))
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, ex, ey, 0))
        AppStart.run(600) // past the double-tap timeout: the single tap is confirmed
    }

    /** The list of the popup menu last shown (the reader's androidx PopupMenu shows it in a PopupWindow). */
    private fun popupList(): ListView {
        fun find(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(shadowOf(app).latestPopupWindow.contentView)!!
    }

    private fun popupEnabled(): List<Boolean> = popupList().let { l -> (0 until l.adapter.count).map { (l.adapter.getItem(it) as MenuItem).isEnabled } }

    private fun choose(position: Int) = popupList().let { l -> l.performItemClick(l.adapter.getView(position, null, l), position, l.adapter.getItemId(position)) }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun nextPreviousThumbnailsSeekBarAndSectionTabsMoveThroughTheIssue() {
        val f = open()
        val pager = pager(f)
        click(f, R.id.btn_next_page)
        assertEquals(1, pager.currentItem)
        assertEquals("02", label(f))
        click(f, R.id.btn_prev_page)
        assertEquals("01", label(f))

        // the arrow opens the thumbnails sheet; a thumbnail goes to its page and closes the sheet
        val sheet = BottomSheetBehavior.from(f.findViewById<View>(R.id.layout_bottom_sheet))
        click(f, R.id.ic_arrow_thumbnails)
        AppStart.run(1000) // the sheet slides open
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        val thumbnails = f.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(4, thumbnails.adapter!!.itemCount)
        thumbnails.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        AppStart.run(1000)
        assertEquals("03", label(f))
        assertEquals(2, f.findViewById<SeekBar>(R.id.seekbar).progress)
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.state)

        // one tab a section, in page order; a tab goes to its section's first page
        val tabs = f.findViewById<TabLayout>(R.id.bottom_section_tabs)
        assertEquals(listOf("Copertina", "Cultura", "Scienze"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        tabs.getTabAt(1)!!.select()
        StandIn.awaitMain { true }
        assertEquals("02", label(f))
        tabs.getTabAt(2)!!.select()
        StandIn.awaitMain { true }
        assertEquals(3, pager.currentItem)
        assertEquals("04", label(f))

        // a swipe to the right turns back a page
        AppStart.run(1000) // the tab's smooth scroll ends
        swipe(pager, 0.2f, 0.8f)
        assertEquals(2, pager.currentItem)
        assertEquals("03", label(f))

        // a tap on the tab still selected goes to its section again
        tabs.getTabAt(2)!!.select()
        StandIn.awaitMain { true }
        assertEquals("04", label(f))
    }

    /** A finger drag across the pager, from fromX to toX (fractions of its width), in 100 ms. */
    private fun swipe(pager: View, fromX: Float, toX: Float) {
        val y = pager.height / 2f
        val t = SystemClock.uptimeMillis()
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX * pager.width, y, 0))
        for (step in 1..10) {
            val x = (fromX + (toX - fromX) * step / 10) * pager.width
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10L, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX * pager.width, y, 0))
        AppStart.run(1000)
    }

    @Test
    fun withReadAssistOnATapOnAnArticleOpensItsText() {
        val f = open()
        val surface = FlipperAdapterSurface.current(f)
        click(f, R.id.item_read)
        assertTrue(f.findViewById<View>(R.id.item_read).isSelected)

        val geometry = surface.geometries1.first { !it.isJump }
        tapPage(surface, geometry.real_x + geometry.real_width / 2, geometry.real_y + geometry.real_height / 2)
        val intent = shadowOf(f).nextStartedActivity
        assertEquals(Article::class.java.name, intent.component!!.className)
        val article = AppStart.launch(intent)
        assertTrue(texts(article.window.decorView).contains("Leggere il futuro"))
    }

    /** Taps the shown page's one enrichment icon and returns the intent the reader starts for it. */
    private fun tapEnrichment(f: Flipper): android.content.Intent {
        val surface = FlipperAdapterSurface.current(f)
        val icon = surface.enrichmentsPage1.single()
        tapPage(surface, (icon.icon_left + icon.icon_right) / 2, (icon.icon_top + icon.icon_bottom) / 2)
        var started: android.content.Intent? = null
        StandIn.awaitMain { shadowOf(f).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    @Test
    fun aPagesLinkGalleryVideoAndMiniSiteOpen() {
        val f = open()
        val web = tapEnrichment(f)
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra("WEBVIEW_FRAGMENT_EXTRA_URL")!!.endsWith("pages/faq.html"))

        click(f, R.id.btn_next_page)
        val intent = tapEnrichment(f)
        assertEquals(GalleryActivity::class.java.name, intent.component!!.className)
        assertEquals(2, (intent.getSerializableExtra("items") as List<*>).size)
        AppStart.launch(intent)

        click(f, R.id.btn_next_page)
        val video = tapEnrichment(f)
        assertEquals(CustomVideoPlayer::class.java.name, video.component!!.className)
        assertEquals(URL_DEPLOY + "video/laboratorio.mp4", video.getStringExtra("URL_VIDEO"))

        // the mini-site's zip is downloaded and unpacked beside the issue's files, then shown from there
        click(f, R.id.btn_next_page)
        val site = tapEnrichment(f)
        assertEquals(ELink::class.java.name, site.component!!.className)
        val index = HomeReader.issueFile(app, "atlante/index.html")
        assertEquals(index.path, site.getStringExtra("LOCAL_SITE"))
        assertTrue(index.readText().contains("Atlante celeste"))
        val shown = AppStart.launch(site)
        val page = (shown.window.decorView as ViewGroup).findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertEquals("file://" + index.path, shadowOf(page as WebView).lastLoadedUrl)
    }

    @Test
    fun thePageAndThenTheWholeIssueAreSavedFromThePopupWhichThenDisablesThem() {
        val f = open()
        val local = SavedItemLocalDataSource(app)
        click(f, R.id.btn_next_page)

        click(f, R.id.item_archive)
        assertEquals(listOf(true, true), popupEnabled())
        choose(0)
        StandIn.awaitMain { local.itemExist(NEWSPAPER, EDITION, ISSUE, "2") }

        click(f, R.id.item_archive)
        assertEquals(listOf(false, true), popupEnabled())
        choose(1)
        StandIn.awaitMain { local.itemExist(NEWSPAPER, EDITION, ISSUE, "0") }

        click(f, R.id.item_archive)
        assertEquals(listOf(false, false), popupEnabled())
        // both are in the server's personal archive of this device
        val archive = URL(URL_ENDPOINT + "personal-archive?deviceid=" + ReaderServer.params(app)["deviceid"]).readText()
        assertTrue(archive, archive.contains("$NEWSPAPER-$EDITION-$ISSUE-2") && archive.contains("$NEWSPAPER-$EDITION-$ISSUE-0"))
    }

    companion object {
        /**
         * Takes the sample issue's saved items out of this device's personal archive, on the server
         * and in the local table (both outlive a test: the server and the app's Room singleton).
         */
        fun removeFromPersonalArchive(app: Application, issues: List<Triple<String, String, String>> = listOf(Triple(NEWSPAPER, EDITION, ISSUE))) {
            val deviceId = ReaderServer.params(app)["deviceid"]!!
            for ((n, e, i) in issues) for (page in 0..4) {
                SavedItemLocalDataSource(app).deleteItem(SavedItemLocal(n, e, i, page))
                val form = FormBody.Builder().add("deviceid", deviceId).add("newspaper", n).add("edition", e).add("issue", i).add("page", "$page").build()
                OkHttpClient().newCall(Request.Builder().url(URL_ENDPOINT + "personal-archive/delete").post(form).build()).execute().close()
            }
        }
    }
}

/** The surface of the page the reader shows. */
object FlipperAdapterSurface {
    fun current(f: Flipper): FlipperSurface =
        (f.findViewById<FlipperPager>(R.id.pager_flipper).adapter as it.taldalor.flipper.pager.FlipperAdapter).current_surface
}
