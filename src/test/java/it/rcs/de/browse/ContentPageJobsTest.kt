/*
 * Opens a content page from the home carousel with a subscription and checks what it does against
 * the local server: its zip is downloaded, unpacked under CDG in the app's files and loaded into
 * the WebView, and the page's font size, speech and share actions go through JavaScript.
 * openContentPage is the shared path: subscribe, reach the main screen, tap the first carousel
 * item, launch the detail it starts, then poll until the WebView holds a file URL. The other tests
 * cover the connection error when nothing is kept, the text-size screen, the page's script bridge
 * and the cookies a signed-in user's page receives. tearDown drops the subscription after each
 * test.
 */
package it.rcs.de.browse

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import android.webkit.CookieManager
import it.rcs.AppStart
import it.rcs.AppTest
import it.rcs.de.account.UserOnMain
import it.rcs.de.R
import it.rcs.de.ui.contenuto.ContenutoDetailActivity
import it.rcs.restapi.data.repository.SavedZipEtag
import it.rcs.sharedrcs.DimensioneTestoActivity
import it.rcs.sharedrcs.photogallery.GalleryActivity
import it.rcs.sharedrcs.photogallery.GalleryItem
import it.rcs.sharedrcs.videoplayer.CustomVideoPlayer
import it.rcs.sharedrcs.webview.WebViewActivity
import it.rcs.utility.PrefUtils
import it.taldalor.ReaderServer
import io.paperdb.Paper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * A content page opened from the home carousel with a subscription, and what it opens: the
 * text-size screen, the gallery, the video player and in-app pages.
 */
@RunWith(RobolectricTestRunner::class)
class ContentPageJobsTest : AppTest() {

    @After
    fun tearDown() = ReaderServer.unsubscribe(ReaderServer.app())

    private fun openContentPage(): ContenutoDetailActivity {
        ReaderServer.subscribedTimone(ReaderServer.app())
        val main = AppStart.toMainScreen()
        // Gives the carousel time to fill before its first item is tapped.
        AppStart.run(3_000)
        val rv = main.findViewById<RecyclerView>(R.id.rv_rassegna_stampa)
        rv.layoutManager!!.findViewByPosition(0)!!.performClick()
        AppStart.run(500)
        val detail = AppStart.launch(next(main)) as ContenutoDetailActivity
        val end = System.currentTimeMillis() + 15_000 // the zip downloaded and unpacked, the page loaded
        // Polls for up to 15 seconds without failing; if the page never loads, the callers' own
        // checks fail instead.
        while (webView(detail)?.let { shadowOf(it).lastLoadedUrl }?.startsWith("file://") != true && System.currentTimeMillis() < end) AppStart.run(100)
        return detail
    }

    /**
     * Throwing AssertionError makes a missing start count as a test failure rather than an error.
     */
    private fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity ?: throw AssertionError("nothing started")

    private fun webView(activity: Activity) = activity.findViewById<WebView>(R.id.webchild)

    /** What the WebView does when its page is in: the page finished. */
    private fun pageLoaded(web: WebView) = shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)

    /** Offline, before any content was ever kept, a content shows the connection error instead of opening. */
    @Test
    fun offlineBeforeAnyContentWasKeptAContentShowsTheConnectionError() {
        val main = AppStart.toMainScreen()
        AppStart.run(3_000)
        // Destroying the zip book removes any content kept by earlier tests, so there is nothing
        // to show offline.
        Paper.book("zip").destroy()
        // A null active network is how the shadow represents being offline.
        shadowOf(main.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        main.findViewById<RecyclerView>(R.id.rv_rassegna_stampa).layoutManager!!.findViewByPosition(0)!!.performClick()
        AppStart.run(500)
        assertEquals(main.getString(R.string.connection_error_msg), AppStart.alertMessage())
    }

    @Test
    fun contentPageIsDownloadedUnpackedAndShown() {
        val detail = openContentPage()
        val name = detail.intent.getStringExtra("content_file_name")!!
        // The page is expected under CDG, in a folder named after the zip without its suffix:
        // a.zip gives CDG/a/index.html.
        val page = File(detail.filesDir, "CDG/" + name.removeSuffix(".zip") + "/index.html")
        assertTrue("unpacked $page", page.isFile)
        // The zip's etag is recorded under its file name.
        assertTrue(SavedZipEtag.etag!!.containsKey(name))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.progress_layout).visibility)
        val web = webView(detail)
        assertEquals("file://" + page.absolutePath, shadowOf(web).lastLoadedUrl)

        pageLoaded(web)
        // Once the page finishes loading, the current font size from PrefUtils is pushed into it.
        assertEquals("javascript:window.setFontSize(\"" + PrefUtils(detail).fontSize + "\")", shadowOf(web).lastLoadedUrl)
        detail.findViewById<View>(R.id.menu_tts).performClick()
        assertEquals("javascript:window.runTextToSpeech()", shadowOf(web).lastLoadedUrl)
        detail.findViewById<View>(R.id.menu_share).performClick()
        // Share runs its script through evaluateJavascript, not loadUrl, so it is checked in
        // lastEvaluatedJavascript.
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("share_subject"))
    }

    @Test
    fun textSizeScreenSetsTheSizeThePageReads() {
        val detail = openContentPage()
        pageLoaded(webView(detail))
        detail.findViewById<View>(R.id.menu_font_size).performClick()
        val request = shadowOf(detail).nextStartedActivityForResult
        // The text-size screen is started for a result, with request code 311.
        assertEquals(311, request.requestCode)
        val sizes = AppStart.launch(request.intent) as DimensioneTestoActivity
        val bar = (sizes.window.decorView as View).findViewsOfType(SeekBar::class.java).single()
        // Moving the bar saves the size at once: progress 6 is stored as size 7.
        bar.progress = 6
        assertEquals(7, PrefUtils(detail).fontSize)
        // Delivering RESULT_OK without data makes the page reapply the size it reads from
        // PrefUtils.
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals("javascript:window.setFontSize(\"7\")", shadowOf(webView(detail)).lastLoadedUrl)
    }

    /** The page's script calls the bridge the fragment gives it as "Android". */
    @Test
    fun pageScriptOpensGalleryVideoAndWebPages() {
        val detail = openContentPage()
        // The object the page's script sees as "Android".
        val bridge = shadowOf(webView(detail)).getJavascriptInterface("Android")
        fun call(method: String, arg: String): Intent {
            // Bridge methods are called by name through reflection, each with a single String
            // argument, as the page's script would call them.
            bridge.javaClass.getMethod(method, String::class.java).invoke(bridge, arg)
            AppStart.run(200)
            return next(detail)
        }

        val gallery = call("openNativeGallery", """{"elements":[{"full":"img/a.jpg","didascalia":"Uno"},{"full":"img/b.jpg","didascalia":"Due"}]}""")
        @Suppress("UNCHECKED_CAST")
        val photos = gallery.getSerializableExtra("items") as List<GalleryItem>
        // The relative path in the JSON becomes a file URL under CDG in the app's files.
        assertTrue(photos[0].url, photos[0].url!!.startsWith("file://" + detail.filesDir.absolutePath + "/CDG/"))
        val shown = AppStart.launch(gallery) as GalleryActivity
        // The counter may contain spaces, so they are stripped before comparing.
        assertEquals("1/2", shown.findViewById<TextView>(R.id.item_index).text.toString().replace(" ", ""))

        val video = call("openNativeVideo", """{"url":"http://localhost:8976/deploy/video/intervista.mp4","titolo":"Un video"}""")
        assertEquals(CustomVideoPlayer::class.java.name, video.component!!.className)
        val player = AppStart.launch(video).window.decorView
        // The player streams the given URL unchanged and shows the given title.
        assertEquals("http://localhost:8976/deploy/video/intervista.mp4", shadowOf(player.findViewsOfType(VideoView::class.java).single()).videoURIString)
        assertTrue(player.findViewsOfType(TextView::class.java).any { it.text == "Un video" })

        val web = call("openNativeNavigation", "http://localhost:8976/pages/faq.html")
        val browser = AppStart.launch(web) as WebViewActivity
        AppStart.run(1_000)
        assertEquals("http://localhost:8976/pages/faq.html", shadowOf(webView(browser)).lastLoadedUrl)
        // The in-app browser shows its back button.
        assertTrue(browser.activityRepo_backButton!!.isShown)
    }

    /** A signed-in user's page on the app's domain gets the user's cookies before it loads. */
    @Test
    fun inAppPageOnTheAppDomainGetsTheUserCookies() {
        val email = UserOnMain.newEmail()
        // The user is registered on the server first, as from another device, and then signs in
        // through the app's own login screen.
        UserOnMain.register(email, "Password1!")
        val user = UserOnMain()
        user.logInToMain(email, "Password1!")
        val url = "http://localhost:8976/pages/faq.html"
        val page = AppStart.launch(Intent(user.main, WebViewActivity::class.java).putExtra("WEBVIEW_FRAGMENT_EXTRA_URL", url))
        AppStart.run(1_500)
        assertEquals(url, shadowOf(webView(page)).lastLoadedUrl)
        // The signed-in user's session and user cookies are set for the app's domain.
        val cookies = CookieManager.getInstance().getCookie(".localhost").orEmpty()
        assertTrue(cookies, cookies.contains("standin_session=") && cookies.contains("standin_user="))
        // on tablets the paywall opens as a popup
        val popup = AppStart.launch(Intent(user.main, WebViewActivity::class.java).putExtra("WEBVIEW_FRAGMENT_EXTRA_URL", url).putExtra("POPUP_VIEW", true))
        // POPUP_VIEW turns the in-app page into a floating window.
        assertTrue(popup.window.isFloating)
    }

    /**
     * Collects every view of the type, depth first, starting from this view itself.
     */
    private fun <T : View> View.findViewsOfType(type: Class<T>): List<T> =
        if (type.isInstance(this)) listOf(type.cast(this)!!)
        else (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).findViewsOfType(type) } } ?: emptyList()
}
