package it.rcs.server

import android.app.Activity
import android.app.Application
import android.os.Looper
import io.paperdb.Paper
import it.rcs.de.download.DownloadManager
import it.rcs.restapi.Params
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.net.BindException

/**
 * Test helper: the stand-in server on 8976, started once per JVM, and the app's state as the
 * splash screen leaves it (Paper open, Params read from an activity).
 */
object StandIn {

    fun app(): Application {
        if (System.getProperty("standin.test.started") == null) {
            try {
                // kept JVM-wide (each Robolectric sandbox has its own classes) for tests that add a subscription
                System.getProperties()["standin.server"] = StandInServer.start(StandInServer.DEFAULT_PORT)
            } catch (e: IllegalStateException) {
                // another test class of this JVM started it already
                if (e.cause !is BindException) throw e
            }
            System.setProperty("standin.test.started", "true")
        }
        val app = RuntimeEnvironment.getApplication()
        // A process starts without the download queue; in one JVM the tests would share an earlier test's
        DownloadManager.Companion.javaClass.superclass.getDeclaredField("instance").apply { isAccessible = true }
            .set(DownloadManager.Companion, DownloadManager::class.java.getDeclaredConstructor(Application::class.java)
                .apply { isAccessible = true }.newInstance(app))
        // nor Paper's books, which would still write to an earlier test's files
        (Paper::class.java.getDeclaredField("mBookMap").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        Paper.init(app)
        if (Params.getInstance() == null) Params.init(Robolectric.buildActivity(Activity::class.java).create().get())
        return app
    }

    /** Calls one of the stand-in server's test-only methods (addSubscription, removeSubscription, expireSession). */
    fun serverCall(method: String, arg: String) {
        val server = System.getProperties()["standin.server"]!!
        server.javaClass.getMethod(method, String::class.java).invoke(server, arg)
    }

    /** Runs the main looper until done() holds, as the app's callbacks come back on Main. */
    fun awaitMain(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
