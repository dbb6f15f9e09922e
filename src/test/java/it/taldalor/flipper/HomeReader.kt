package it.taldalor.flipper

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import it.rcs.AppStart
import it.rcs.server.StandIn
import it.taldalor.ReaderServer
import it.taldalor.flipper.pager.FlipperPager
import it.taldalor.sfogliatore.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Test helper: the reader as the user reaches it, from the app's start: the main screen, then a tap
 * on the home cover (the server's latest issue, ReaderServer's sample issue).
 */
object HomeReader {

    /** The main screen, once the home cover knows its issue; subscribed adds a subscription for this device. */
    fun mainScreen(subscribed: Boolean): Activity {
        ReaderServer.app() // its one-time set-up on this thread, before the reader's threads run
        val main = AppStart.toMainScreen()
        if (subscribed) ReaderServer.subscribedTimone(main.application)
        // the newsstand observer shows this strip right after storing the cover's issue
        StandIn.awaitMain { main.findViewById<View>(it.rcs.lalettura.R.id.rv_home_inserti).visibility == View.VISIBLE }
        return main
    }

    /** Taps the home cover and returns the intent the main screen starts (null if none in waitMs). */
    fun tapCover(main: Activity, waitMs: Long = 15_000): Intent? {
        main.findViewById<View>(it.rcs.lalettura.R.id.cardview_image_newspaper_home).performClick()
        var started: Intent? = null
        val end = System.currentTimeMillis() + waitMs
        StandIn.awaitMain { shadowOf(main).nextStartedActivity?.also { started = it } != null || System.currentTimeMillis() > end }
        return started
    }

    /** Opens the cover's issue in the reader and waits until its pages are downloaded and shown. */
    fun openCover(main: Activity): Flipper {
        val intent = tapCover(main)
        assertNotNull(intent)
        assertEquals(Flipper::class.java.name, intent!!.component!!.className)
        val flipper = AppStart.launch(intent) as Flipper
        val pager = flipper.findViewById<FlipperPager>(R.id.pager_flipper)
        StandIn.awaitMain { pager.adapter != null && issueFile(main.application, "low/4.jpg").exists() }
        return flipper
    }

    fun issueFile(app: Application, name: String): File =
        File(app.filesDir, "issues/${ReaderServer.NEWSPAPER}/${ReaderServer.EDITION}/${ReaderServer.ISSUE}").walk()
            .firstOrNull { it.path.endsWith("/$name") } ?: File("/nonexistent/$name")

    fun close(flipper: Flipper) = flipper.findViewById<View>(R.id.ic_backLeft).performClick()
}
