import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

import java.io.File
import java.time.Duration

/**
 * The start command (README): starts the stand-in server, launches the activity that the
 * manifest's launcher intent names, and lets the main looper run, following each activity that
 * gets started, until the main screen shows. It prints each activity it reaches and saves a PNG
 * of each under target/. It does the host's part only: the device's ANDROID_ID, the manifest's
 * content providers started with the process, and where the app asks for a runtime permission,
 * the answer the system gives once the user allows it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launch {

    @Test
    fun start() {
        val server = standin.StandInServer.start(8976)
        try {
            val app = RuntimeEnvironment.getApplication()
            // Every device has one; Robolectric's starts empty.
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
            startProviders(app)
            var activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            val deadline = System.currentTimeMillis() + TIMEOUT_MS
            while (activity.javaClass.name != MAIN_SCREEN) {
                check(System.currentTimeMillis() < deadline) { "the main screen did not show" }
                run(200)
                answerPermissionRequest(app, activity)
                // Intents with no component are the system's (the permission prompt, answered above).
                shadowOf(activity).nextStartedActivity?.takeIf { it.component != null }?.let {
                    save(activity)
                    activity = launch(it)
                }
            }
            // The main screen fills its tabs from the server.
            run(SETTLE_MS)
            save(activity)
        } finally {
            server.stop()
        }
    }

    /**
     * Android creates the manifest's content providers as the process starts (Firebase's and
     * androidx.startup's among them); Robolectric only when one is first queried.
     */
    private fun startProviders(app: Application) {
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
            .sortedByDescending { it.initOrder }
            .forEach { Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority) }
    }

    private fun launch(intent: Intent): Activity {
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        println("Launch: reached ${activity.javaClass.name}")
        return activity
    }

    /**
     * Lets the app's background threads and the main looper run for about ms milliseconds, the
     * looper's clock going on with the real one.
     */
    private fun run(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            Thread.sleep(STEP_MS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
        } while (System.currentTimeMillis() < end)
    }

    private val answered = HashSet<Any>()

    private fun answerPermissionRequest(app: Application, activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (!answered.add(request)) return
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        )
    }

    private fun save(activity: Activity) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target", "launch-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Launch: saved $file")
    }

    companion object {
        private const val MAIN_SCREEN = "it.rcs.de.MainActivity"
        private const val TIMEOUT_MS = 60_000L
        private const val SETTLE_MS = 5_000L
        private const val STEP_MS = 20L
    }
}
