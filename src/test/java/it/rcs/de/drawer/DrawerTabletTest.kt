package it.rcs.de.drawer

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import it.rcs.AppStart
import it.rcs.AppTest
import it.rcs.de.R
import it.rcs.de.core.BasicActivity
import it.rcs.restapi.Params
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** On tablets the drawer's pages open as dialogs: FragmentActivityDialog, or the page itself as a DialogFragment. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
class DrawerTabletTest : AppTest() {

    /** The next test's start reads its own device again. */
    @After
    fun tearDown() {
        Params.instance = null
    }

    @Test
    fun drawerPagesAsDialogs() {
        // A new process: Params is read again from this device (the sandbox keeps a phone's from other tests).
        Params.instance = null
        val main = AppStart.toMainScreen() as BasicActivity
        AppStart.run(300)
        assertTrue(Params.instance!!.isTablet)

        main.menuDrawer.onClick("open.abbonamento")
        var dialog = shadowOf(main).nextStartedActivity
        while (dialog != null && dialog.component?.className != "it.rcs.de.ui.FragmentActivityDialog") dialog = shadowOf(main).nextStartedActivity
        assertEquals("open.abbonamento", dialog!!.getStringExtra("DIALOG_ACTION"))
        val page = AppStart.launch(dialog) as FragmentActivity
        assertNotNull(page.supportFragmentManager.findFragmentById(R.id.fragment_dialog_container))
        // no window title above the page's own bar
        fun texts(v: View): List<String> = (v as? TextView)?.let { listOf(it.text.toString()) }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList()
        assertFalse(texts(page.window.decorView).contains(page.title.toString()))

        main.menuDrawer.onClick("open.assistenza")
        main.menuDrawer.onClick("open.abbonamenti")
        AppStart.run(300)
        val faq = (main as FragmentActivity).supportFragmentManager.findFragmentByTag("open.abbonamenti") as DialogFragment
        assertTrue(faq.dialog!!.isShowing)
    }
}
