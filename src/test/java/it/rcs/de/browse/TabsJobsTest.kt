/*
 * Robolectric tests that open the newsstand, daily-themes and originals tabs with no subscription,
 * read what each list's adapter holds, and check that tapping an item starts the paywall web view.
 * tab() starts the main screen, selects a tab by position, runs the app and empties the
 * started-activity queue, so the intent tap() returns comes from that tap alone. Lists are read
 * through their adapters, while taps go through rows laid out on screen.
 */
package it.rcs.de.browse

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import it.rcs.AppStart
import it.rcs.AppTest
import it.rcs.database.model.ContentItem
import it.rcs.database.model.Issue
import it.rcs.de.R
import it.rcs.de.ui.adapter.RecyclerGenericAdapter
import it.rcs.de.ui.contenuto.ContenutoGridRVAdapter
import it.rcs.de.ui.originals.OriginalsGridRVAdapter
import it.rcs.sharedrcs.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The newsstand, daily-themes and originals tabs, reached by their tabs, without a
 * subscription: what they list, and the paywall as what an item opens.
 */
@RunWith(RobolectricTestRunner::class)
class TabsJobsTest : AppTest() {

    private fun tab(position: Int): Activity = AppStart.toMainScreen().also {
        AppStart.run(3_000)
        it.findViewById<TabLayout>(R.id.tablayout).getTabAt(position)!!.select()
        AppStart.run(1_500)
        // Each read consumes one queued intent; the loop ends on the first null, leaving nothing
        // from start-up or the tab change.
        while (shadowOf(it).nextStartedActivity != null) Unit
    }

    /**
     * Returns null rather than failing when the tap starts nothing, so year and month taps can use
     * it just to change the lists.
     */
    private fun tap(activity: Activity, recycler: Int, position: Int): Intent? {
        val rv = activity.findViewById<RecyclerView>(recycler)
        rv.scrollToPosition(position)
        AppStart.run(100)
        // The row is scrolled to and laid out first, since findViewByPosition yields null
        // otherwise; the !! fails if it still is not shown.
        rv.layoutManager!!.findViewByPosition(position)!!.performClick()
        AppStart.run(1_500)
        return shadowOf(activity).nextStartedActivity
    }

    private fun assertPaywall(intent: Intent?) {
        assertEquals(WebViewActivity::class.java.name, intent!!.component!!.className)
        assertTrue(intent.getStringExtra("WEBVIEW_FRAGMENT_EXTRA_URL")!!.contains("paywall"))
    }

    @Suppress("UNCHECKED_CAST")
    private fun items(activity: Activity, recycler: Int) =
        (activity.findViewById<RecyclerView>(recycler).adapter as RecyclerGenericAdapter<Any, Any>).listItems

    @Test
    fun newsstandListsTheIssuesOfTheChosenYear() {
        val main = tab(1)
        // The years are compared through toString, so each year item's text must be the year
        // itself, newest first.
        assertEquals(listOf("2024", "2023"), items(main, R.id.rv_edicola_newspaper).map { it.toString() })
        val of2024 = items(main, R.id.rv_edicola_speciali).map { (it as Issue).issue }
        // The list must be non-empty, since all on an empty list is true and would pass with no
        // issues at all.
        assertTrue(of2024.toString(), of2024.isNotEmpty() && of2024.all { it!!.startsWith("2024") })
        // Equal to its own descending sort only when the issues run newest first.
        assertEquals(of2024.sortedDescending(), of2024)

        // Tapping the second year, 2023, refills the issues list with that year's issues only.
        tap(main, R.id.rv_edicola_newspaper, 1)
        assertEquals(listOf("20231231"), items(main, R.id.rv_edicola_speciali).map { (it as Issue).issue })
        assertPaywall(tap(main, R.id.rv_edicola_speciali, 0))
    }

    @Test
    fun dailyThemesListTheirContentsNewestFirst() {
        val main = tab(2)
        val adapter = main.findViewById<RecyclerView>(R.id.contenuto_giorno_recycler).adapter as ContenutoGridRVAdapter
        // mapNotNull drops positions with no item or no title, so only content rows count toward
        // the expected titles.
        val titles = (0 until adapter.itemCount).mapNotNull { adapter.getItemAtPosition(it)?.titolo }
        assertEquals(listOf("Tradurre la poesia", "Le biblioteche di quartiere", "La lingua dei social"), titles)
        assertPaywall(tap(main, R.id.contenuto_giorno_recycler, 0))
    }

    @Test
    fun originalsByYearAndMonth() {
        val main = tab(3)
        val grid = main.findViewById<RecyclerView>(R.id.originals_giorno_recycler).adapter as OriginalsGridRVAdapter
        fun titles() = (0 until grid.itemCount).mapNotNull { grid.getItemAtPosition(it)?.titolo }
        assertEquals(listOf("Il mestiere del correttore di bozze", "Un giorno in tipografia"), titles())

        tap(main, R.id.originals_index_years_rv, 0)
        // Picking a year must make the month list visible before a month can be tapped.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.originals_index_months_rv).visibility)
        // the months list shows the newest first: its second row is April
        tap(main, R.id.originals_index_months_rv, 1)
        // After the month tap only one of the two originals is left in the grid.
        assertEquals(listOf("Un giorno in tipografia"), titles())
        assertPaywall(tap(main, R.id.originals_giorno_recycler, 0))
    }
}
