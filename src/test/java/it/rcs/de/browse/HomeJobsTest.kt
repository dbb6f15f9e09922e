/*
 * Robolectric tests that start the app on its main screen, tap the home tab's cover, carousel,
 * previous-edition and promo rows, and check which activity each tap starts by reading
 * Robolectric's queue of started intents. home() runs the app for 3000 ms and empties that queue,
 * and tap() empties it again before clicking, so each tap is judged only by what it started.
 * Subscription is state on the reader server that outlives a test: subscribe() sets it and raises
 * a flag, and tearDown undoes it only when the flag is set.
 */
package it.rcs.de.browse

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import it.rcs.AppStart
import it.rcs.AppTest
import it.rcs.database.model.BoxPromoItem
import it.rcs.database.model.ContentItem
import it.rcs.database.model.Issue
import it.rcs.de.R
import it.rcs.de.ui.adapter.RecyclerGenericAdapter
import it.rcs.de.ui.contenuto.ContenutoDetailActivity
import it.rcs.sharedrcs.webview.WebViewActivity
import it.taldalor.ReaderServer
import it.taldalor.flipper.Flipper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home tab's jobs, from the app's start, on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : AppTest() {

    /**
     * Stays false in tests that never call subscribe(), so tearDown leaves the server alone for
     * them.
     */
    private var subscribed = false

    @After
    fun tearDown() {
        if (subscribed) ReaderServer.unsubscribe(ReaderServer.app())
    }

    private fun subscribe() {
        ReaderServer.subscribedTimone(ReaderServer.app())
        subscribed = true
    }

    private fun home(): Activity = AppStart.toMainScreen().also { AppStart.run(3_000); drain(it) }

    private fun drain(activity: Activity) {
        // Each read of nextStartedActivity removes one intent, so the empty loop ends at the first
        // null with the queue emptied.
        while (shadowOf(activity).nextStartedActivity != null) Unit
    }

    /** Taps a view, lets the app answer, and returns what it started. */
    private fun tap(activity: Activity, view: View): Intent {
        // Draining first keeps an intent left from start-up or an earlier tap from being taken for
        // this tap's result.
        drain(activity)
        view.performClick()
        AppStart.run(1_500)
        return shadowOf(activity).nextStartedActivity ?: throw AssertionError("nothing started")
    }

    private fun item(activity: Activity, recycler: Int, position: Int): View {
        val rv = activity.findViewById<RecyclerView>(recycler)
        assertNotNull("adapter of $recycler", rv.adapter)
        // findViewByPosition gives null for rows not laid out, so the row is scrolled to and 100
        // ms run before it is fetched.
        rv.scrollToPosition(position)
        AppStart.run(100)
        return rv.layoutManager!!.findViewByPosition(position) ?: throw AssertionError("no item $position shown")
    }

    private fun assertPaywall(intent: Intent) {
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getStringExtra("WEBVIEW_FRAGMENT_EXTRA_URL")!!.contains("paywall"))
    }

    private fun assertReader(intent: Intent, issue: String) {
        assertEquals(Flipper::class.java.name, intent.component!!.className)
        // Passes when any extra's value equals the issue id, whatever its key; the extras' text is
        // the failure message.
        assertTrue(intent.extras.toString(), intent.extras!!.keySet().any { intent.extras!!.get(it) == issue })
    }

    @Test
    fun coverOpensTheLatestIssueOrThePaywall() {
        val main = home()
        val cover = main.findViewById<View>(R.id.cardview_image_newspaper_home)
        // The cover is tapped before subscribing, so the paywall is expected; the same view tapped
        // after subscribe() must open the reader instead.
        assertPaywall(tap(main, cover))
        subscribe()
        assertReader(tap(main, cover), ReaderServer.ISSUE)
    }

    @Test
    fun carouselItemOpensItsContentPage() {
        subscribe()
        val main = home()
        val first = adapterOf(main, R.id.rv_rassegna_stampa).getItem(0) as ContentItem
        val opened = tap(main, item(main, R.id.rv_rassegna_stampa, 0))
        assertEquals(ContenutoDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(first.contentUrlZip, opened.getStringExtra("content_url"))
    }

    @Test
    fun previousEditionOpensInTheReader() {
        subscribe()
        val main = home()
        val issue = adapterOf(main, R.id.rv_home_inserti).getItem(0) as Issue
        // Guards that the first previous edition differs from the latest, so the reader check
        // below cannot pass by opening the latest issue.
        assertTrue(issue.issue != ReaderServer.ISSUE)
        assertReader(tap(main, item(main, R.id.rv_home_inserti, 0)), issue.issue!!)
    }

    /** The open_issue and open_url promos; a buy_offer one starts nothing; the expired one is not shown. */
    @Test
    fun promoBoxesOpenAnIssueOrAPage() {
        subscribe()
        val main = home()
        val promos = adapterOf(main, R.id.rv_box_promo).listItems.map { it as BoxPromoItem }
        assertEquals(listOf("open_url", "open_issue", "buy_offer"), promos.map { it.action?.type })
        assertEquals("abbonamento_annuale", promos[2].action?.productCode)
        // Clicked directly rather than through tap(), which throws when nothing starts; the
        // assertNull after it is the expected outcome for buy_offer.
        item(main, R.id.rv_box_promo, 2).performClick()
        AppStart.run(1_500)
        assertNull(shadowOf(main).nextStartedActivity)
        val page = tap(main, item(main, R.id.rv_box_promo, 0))
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("WEBVIEW_FRAGMENT_EXTRA_URL")!!.endsWith("pages/faq.html"))
        assertTrue(page.getBooleanExtra("ACTIVITY_WEBVIEW_CONTROL_BTN", false))
        assertReader(tap(main, item(main, R.id.rv_box_promo, 1)), ReaderServer.ISSUE)
    }

    @Suppress("UNCHECKED_CAST")
    private fun adapterOf(activity: Activity, recycler: Int) =
        activity.findViewById<RecyclerView>(recycler).adapter as RecyclerGenericAdapter<Any, Any>
}
