import android.app.Activity
import it.rcs.AppStart
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): starts the stand-in server, launches the activity that the
 * manifest's launcher intent names, and lets the main looper run, following each activity that
 * gets started, until the main screen shows (AppStart). It prints each activity it reaches and
 * saves a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launch {

    @Test
    fun start() {
        val main = AppStart.toMainScreen { save(it) }
        // The main screen fills its tabs from the server.
        AppStart.run(5_000)
        save(main)
    }

    private fun save(activity: Activity) {
        println("Launch: reached ${activity.javaClass.name}")
        val file = File("target", "launch-${activity.javaClass.simpleName}.png")
        AppStart.save(activity, file)
        println("Launch: saved $file")
    }
}
