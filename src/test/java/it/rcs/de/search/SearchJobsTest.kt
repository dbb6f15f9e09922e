/*
 * Robolectric tests of the search tab: the form's checks and suggestions, the results screen with
 * paging, hiding, sorting and saving, the saved-search list, and opening results with and without
 * a subscription. setUp opens the main screen on the search tab before each test, and every helper
 * reads views and started intents from that activity. A started screen is only a queued intent
 * under Robolectric, so the tests take it with nextStarted() or awaitStarted() and create it with
 * AppStart.launch, using until() to wait for server answers. Subscriptions set on ReaderServer are
 * undone in finally blocks.
 */
package it.rcs.de.search

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import it.rcs.AppStart
import it.rcs.AppStart.alertMessage
import it.rcs.AppStart.until
import it.rcs.AppTest
import it.rcs.database.model.SavedSearch
import it.rcs.database.model.search.SearchRequestBody
import it.rcs.de.R
import it.rcs.de.ui.contenuto.ContenutoDetailActivity
import it.rcs.de.ui.ricerca.RicercheSalvateActivity
import it.rcs.de.ui.ricerca.RisultatiRicercaActivity
import it.rcs.restapi.AppSession
import it.rcs.utility.view.CustomAutoCompleteTextView
import it.taldalor.ReaderServer
import it.taldalor.flipper.Flipper
import it.taldalor.flipper.FlipperAdapterSurface
import it.taldalor.flipper.HomeReader
import it.taldalor.flipper.pager.FlipperPager
import it.taldalor.flipper.pager.FlipperSurface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/** The search tab's jobs from the main screen, on the stand-in server's search. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SearchJobsTest : AppTest() {

    private lateinit var main: Activity

    @Before
    fun setUp() {
        main = AppStart.toMainScreen()
        // Tab position 4 is the search form; 300 ms let it lay out before a test reads its views.
        main.findViewById<TabLayout>(R.id.tablayout).getTabAt(4)!!.select()
        AppStart.run(300)
    }

    /**
     * The next activity started (the host keeps one queue for all activities), less the main screen
     * that the splash, finished but not destroyed under Robolectric, starts again when its menus refresh.
     */
    private fun nextStarted(): ShadowActivity.IntentForResult? {
        while (true) {
            // A null ends the loop, which means the queue holds nothing more.
            val next = shadowOf(main).nextStartedActivityForResult ?: return null
            // Unlike the drawer tests, every component-less intent is skipped here, not only
            // permission requests.
            val name = next.intent.component?.className ?: continue // the system's (permission prompt)
            if (name != AppStart.MAIN_SCREEN) return next
        }
    }

    /** Waits for the next activity started (as nextStarted gives it). */
    private fun awaitStarted(): ShadowActivity.IntentForResult {
        var started: ShadowActivity.IntentForResult? = null
        // Each poll consumes intents through nextStarted() and keeps the first one it returns, so
        // one found while polling is not lost.
        until { nextStarted()?.also { started = it } != null }
        return started!!
    }

    /**
     * The view type is inferred at each call site and not checked, so a wrong type fails only
     * where the view is used.
     */
    private fun <T : View> v(id: Int): T = main.findViewById(id)

    private fun type(field: CustomAutoCompleteTextView, text: String) {
        field.requestFocus()
        field.setText(text)
    }

    /** Picks a day in the "dal" (or the given) date picker as the user does. */
    private fun pickFrom(year: Int, month: Int, day: Int, field: Int = R.id.ricerca_avanzata_dal_data) {
        v<View>(field).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from zero, so updateDate(2011, 10, 13) sets 13 November 2011.
        picker.updateDate(year, month, day)
        // The positive button must be pressed for the form to receive the date; updateDate alone
        // only moves the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.run(100)
    }

    /** "Cerca", then the results screen that it starts (request 700). */
    private fun search(): RisultatiRicercaActivity {
        v<View>(R.id.btn_cerca).performClick()
        val started = nextStarted()
        started!!
        // Request code 700 marks the results screen as started by "Cerca".
        assertEquals(700, started.requestCode)
        // The count label stays empty until the results arrive, so a non-empty label means the
        // first page has loaded.
        return (AppStart.launch(started.intent) as RisultatiRicercaActivity).also { results ->
            until { results.findViewById<TextView>(R.id.numero_risultati_label).text.isNotEmpty() }
        }
    }

    /** Row i of a list as laid out on screen. */
    private fun row(list: RecyclerView, i: Int): View {
        until { list.findViewHolderForAdapterPosition(i) != null }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * rv_rs comes from another module's R class; both the results and the saved-searches screens
     * use it for their rows.
     */
    private fun rows(a: Activity) = a.findViewById<RecyclerView>(it.rcs.lalettura.R.id.rv_rs)

    /** Suggestions from two characters; advanced author suggestions; an empty form refused. */
    @Test
    fun searchForm() {
        v<View>(R.id.btn_cerca).performClick()
        // With no field filled, "Cerca" shows an alert and, as the check below shows, starts
        // nothing.
        assertEquals("Non è stato inserito alcun campo valido per la ricerca", alertMessage())
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals(null, nextStarted())

        val free = v<CustomAutoCompleteTextView>(R.id.ricerca_libera)
        type(free, "poe")
        until { (free.adapter?.count ?: 0) > 0 }
        assertTrue((0 until free.adapter.count).map { free.adapter.getItem(it).toString() }.contains("poesia"))

        v<View>(R.id.group_label_ricerca_avanzata).performClick()
        assertEquals(View.VISIBLE, v<View>(R.id.layout_ricerca_avanzata).visibility)
        val author = v<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_firma_data)
        type(author, "Ann")
        // Waits for exactly one author suggestion for "Ann".
        until { author.adapter?.count == 1 }
        assertEquals("Anna Neri", author.adapter.getItem(0).toString())

        type(free, "poesia")
        v<View>(R.id.btn_cerca).performClick()
        val intent = nextStarted()!!.intent
        assertEquals(RisultatiRicercaActivity::class.java.name, intent.component!!.className)
        val params = intent.getParcelableExtra<SearchRequestBody>("params")!!
        assertEquals("poesia", params.keywords)
        // No suggestion was picked, so the filter carries the typed "Ann", while the free text
        // goes into keywords.
        assertTrue(params.filterMeta.endsWith(" AND (AUTHOR = \"Ann\")"))
    }

    /** Count, a page more on scroll, hide a row, save; the saved list reruns and deletes it. */
    @Test
    fun resultsAndSavedSearches() {
        pickFrom(2011, 10, 13)
        val results = search()
        assertEquals("17 risultati", results.findViewById<TextView>(R.id.numero_risultati_label).text.toString())
        val list = rows(results)
        // The first page holds 10 of the 17 results; scrolling to its last row loads the other 7.
        assertEquals(10, list.adapter!!.itemCount)
        list.scrollToPosition(9)
        until { list.adapter!!.itemCount == 17 }
        assertEquals(17, list.adapter!!.itemCount)

        list.scrollToPosition(0)
        AppStart.run(200)
        // The first row's docid is kept before hiding it, to compare with the saved search's list
        // of hidden items.
        val hidden = results.searchResultList!![0].docid!!
        row(list, 0).findViewById<View>(R.id.image_remove).performClick()
        // Hiding one row leaves 17 - 1 = 16.
        assertEquals(16, list.adapter!!.itemCount)
        results.findViewById<Switch>(R.id.switch_salva).isChecked = true
        // Turning the switch on saves the search at once; single() fails unless exactly one search
        // is saved.
        val saved = SavedSearch.allSavedSearch!!.single()
        assertEquals(listOf(hidden), saved.deletedItem)
        assertEquals("16 risultati", saved.numeroRisultati)
        // a sort change still leaves the hidden row out; the switch turned off drops the search just saved
        results.findViewById<View>(R.id.rr_rilevanza_label).performClick()
        until { results.findViewById<TextView>(R.id.numero_risultati_label).text.toString() == "16 risultati" }
        assertEquals("16 risultati", results.findViewById<TextView>(R.id.numero_risultati_label).text.toString())
        results.findViewById<Switch>(R.id.switch_salva).isChecked = false
        assertTrue(SavedSearch.allSavedSearch.isNullOrEmpty())
        // Saved again, so the saved-searches screen below has exactly one row.
        results.findViewById<Switch>(R.id.switch_salva).isChecked = true

        results.findViewById<View>(R.id.image_chiudi).performClick()
        v<View>(R.id.ricerche_salvate_label).performClick()
        val savedList = AppStart.launch(nextStarted()!!.intent) as RicercheSalvateActivity
        AppStart.run(200)
        val savedRows = rows(savedList)
        assertEquals(1, savedRows.adapter!!.itemCount)
        row(savedRows, 0).performClick()
        val rerun = nextStarted()!!.intent
        assertEquals(true, rerun.getBooleanExtra("from_saved_list", false))
        // The rerun intent names the saved search by its position, 0, in the saved list.
        assertEquals(0, rerun.getIntExtra("param_position", -1))
        val again = AppStart.launch(rerun)
        until { again.findViewById<TextView>(R.id.numero_risultati_label).text.isNotEmpty() }
        // The rerun still leaves out the hidden row, so it shows 16 results, not 17.
        assertEquals("16 risultati", again.findViewById<TextView>(R.id.numero_risultati_label).text.toString())

        // The remove icon asks for confirmation; here the negative button is the one that deletes,
        // as the emptied list and store below require.
        row(savedRows, 0).findViewById<View>(R.id.remove_imageView).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppStart.run(100)
        assertEquals(0, savedRows.adapter!!.itemCount)
        assertTrue(SavedSearch.allSavedSearch.isNullOrEmpty())
    }

    /**
     * With no subscription a page result and a daily theme both open the paywall; sorting re-queries.
     * Once subscribed, and the status refreshed as a pull on the main screen does, the theme opens its page.
     */
    @Test
    fun openResultWithoutSubscription() {
        type(v(R.id.ricerca_libera), "poesia")
        val results = search()
        val list = rows(results)
        // The count is taken before the sort change, which queries again and must return the same
        // number of results.
        val count = results.searchResultList!!.size
        results.findViewById<View>(R.id.rr_rilevanza_label).performClick()
        until { results.searchResultList!!.size == count }
        assertEquals(count, list.adapter!!.itemCount)
        val docs = results.searchResultList!!
        val theme = docs.indexOfFirst { it.docid!!.contains("temadelgiorno") }
        // indexOfFirst gives -1 when nothing matches, which the next assertion rules out for both
        // kinds of result.
        val page = docs.indexOfFirst { !it.docid!!.contains("temadelgiorno") && !it.docid!!.contains("originals") }
        assertTrue(theme >= 0 && page >= 0)
        // a row's title shows the searched word as written, with no markup
        val titled = docs.indexOfFirst { it.tITLEB!!.first()!!.contains("poesia", ignoreCase = true) }
        assertFalse(row(list, titled).findViewById<TextView>(R.id.rr_title).text.toString().contains("<"))

        for (i in listOf(theme, page)) {
            row(list, i).performClick()
            val paywall = awaitStarted()
            // Request code 1000 marks the paywall web view started from a result row.
            assertEquals(1000, paywall.requestCode)
            assertTrue(paywall.intent.getStringExtra("WEBVIEW_FRAGMENT_EXTRA_URL")!!.contains("paywall"))
        }

        ReaderServer.subscribedTimone(main.application)
        try {
            // Reads the swipe layout's private listener by reflection and calls it, running the
            // same status refresh a pull on the main screen would.
            ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(main.findViewById(R.id.swipeRefreshLayout), "mListener").onRefresh()
            until { AppSession.deviceStatusResponse?.subscribed == true }
            row(list, theme).performClick()
            val content = awaitStarted().intent
            assertEquals(ContenutoDetailActivity::class.java.name, content.component!!.className)
            val detail = AppStart.launch(content)
            // The folder name is the content file name without ".zip", for example "a.zip" gives
            // filesDir/CDG/a/index.html.
            val page = java.io.File(detail.filesDir, "CDG/" + content.getStringExtra("content_file_name")!!.removeSuffix(".zip") + "/index.html")
            until { page.isFile }
            // The unpacked page must contain the theme's first title.
            assertTrue(page.readText().contains(docs[theme].tITLEB!!.first()!!))
        } finally {
            ReaderServer.unsubscribe(main.application)
        }
    }

    /** With a subscription a page result opens the reader at its page, the searched word highlighted there. */
    @Test
    fun pageResultOpensTheReaderWithTheWordHighlighted() {
        ReaderServer.subscribedTimone(main.application)
        var flipper: Flipper? = null
        try {
            type(v(R.id.ricerca_libera), "periodico")
            val results = search()
            val docs = results.searchResultList!!
            // Picks the first result whose first date starts with ReaderServer.ISSUE and whose
            // first page is "3"; -1 would fail inside row().
            val i = docs.indexOfFirst { it.pUBLICDATEN?.first().toString().startsWith(ReaderServer.ISSUE) && it.pAGE?.first() == "3" }
            row(rows(results), i).performClick()
            val reader = AppStart.launch(awaitStarted().intent) as Flipper
            flipper = reader
            val pager = reader.findViewById<FlipperPager>(it.taldalor.sfogliatore.R.id.pager_flipper)
            // The reader's loading gets a longer 20-second wait.
            until(20_000) { pager.adapter != null }
            // The result on page 3 must open at the pager's index 2.
            assertEquals(2, pager.currentItem)
            // searchGeometriesPage1 is private, so it is opened by reflection and read from the
            // reader's current surface.
            val highlights = FlipperSurface::class.java.getDeclaredField("searchGeometriesPage1").apply { isAccessible = true }
            until(20_000) { (highlights.get(FlipperAdapterSurface.current(reader)) as List<*>?)?.isNotEmpty() == true }
            // The searched word must be highlighted exactly once on that page.
            assertEquals(1, (highlights.get(FlipperAdapterSurface.current(reader)) as List<*>).size)
        } finally {
            // Runs even when an assertion fails; the reader is closed only if it was launched.
            flipper?.let { HomeReader.close(it) }
            ReaderServer.unsubscribe(main.application)
        }
    }

    /** The issue number "0" is refused; one day as both dates is not. */
    @Test
    fun refusedFields() {
        v<View>(R.id.group_label_ricerca_avanzata).performClick()
        v<EditText>(R.id.ricerca_avanzata_numero_data).setText("0")
        v<View>(R.id.btn_cerca).performClick()
        assertEquals("Il valore inserito deve essere diverso da 0", alertMessage())
        // The "0" alert comes with nothing started.
        assertEquals(null, nextStarted())
        ShadowDialog.getLatestDialog().dismiss()

        // one day as both dates, "dal" picked after "al", is a valid range
        v<EditText>(R.id.ricerca_avanzata_numero_data).setText(null)
        // "al" is picked first and "dal" then gets the same day, so both dates are 13 November
        // 2011.
        pickFrom(2011, 10, 13, R.id.ricerca_avanzata_al_data)
        pickFrom(2011, 10, 13)
        v<View>(R.id.btn_cerca).performClick()
        // Request code 700 means the form was accepted and the results screen was started.
        assertEquals(700, nextStarted()?.requestCode)
    }
}
