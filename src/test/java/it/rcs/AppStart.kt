package it.rcs

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import it.rcs.server.StandIn
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android does, on the stand-in server: the manifest's launcher activity, then each
 * activity that gets started, until the main screen shows. It does the host's part only: the device's
 * ANDROID_ID, the manifest's content providers started with the process, and where the app asks for a
 * runtime permission, the answer the system gives once the user allows it.
 */
object AppStart {

    const val MAIN_SCREEN = "it.rcs.de.MainActivity"
    private const val TIMEOUT_MS = 60_000L
    private const val STEP_MS = 20L

    /** The activities reached, in order, ending with the main screen; each one is handed to [reached]. */
    fun toMainScreen(launchIntent: Intent? = null, reached: (Activity) -> Unit = {}): Activity {
        val app = StandIn.app()
        // Every device has one; Robolectric's starts empty.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        startProviders(app)
        var activity = launch(launchIntent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val deadline = System.currentTimeMillis() + TIMEOUT_MS
        while (activity.javaClass.name != MAIN_SCREEN) {
            check(System.currentTimeMillis() < deadline) { "the main screen did not show" }
            run(200)
            answerPermissionRequest(app, activity)
            // Intents with no component are the system's (the permission prompt, answered above).
            shadowOf(activity).nextStartedActivity?.takeIf { it.component != null }?.let {
                reached(activity)
                activity = launch(it)
            }
        }
        return activity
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

    private val launched = mutableListOf<ActivityController<out Activity>>()

    fun launch(intent: Intent): Activity {
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(activityClass, intent).also { launched.add(it) }.setup().get()
    }

    /**
     * Closes the activities the test launched, as the system does when the app goes: their windows
     * go, and their view models' calls are cancelled, so that none of their answers reaches the main
     * looper of the test after this one.
     */
    fun end() {
        launched.forEach { it.close() }
        launched.clear()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the app's background threads and the main looper run for about ms milliseconds, the looper's clock going on with the real one. */
    fun run(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            Thread.sleep(STEP_MS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
        } while (System.currentTimeMillis() < end)
    }

    /** Runs the app (as run does) until done, for at most ms milliseconds. */
    fun until(ms: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) run(100)
    }

    /** The message of the alert dialog on screen, if one is. */
    fun alertMessage(): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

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

    fun save(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
