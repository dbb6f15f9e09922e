/*
 * Adds Kotlin extension helpers for Android UI work: inflating layouts, wiring RecyclerView taps
 * and smooth scrolling, swapping and stacking fragments, hiding the soft keyboard, extracting zip
 * archives, toggling view visibility, converting dp to pixels, and showing toasts and alert
 * dialogs. Most helpers stand alone. The alert functions build on showAlertDialog and
 * positiveButton, and the Activity and Fragment keyboard helpers funnel into the Context one. No
 * state is kept between calls.
 */
package it.rcs.utility.extensions

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import it.rcs.utility.ZipIO
import it.rcs.utility.recyclerview.RecyclerItemClickListener
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/**
 * With attachToRoot false the parent only supplies layout params, and the caller adds the returned
 * view itself, as an adapter must.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

/** onClick comes last: the one trailing lambda that callers pass is the tap. */
@JvmOverloads
fun RecyclerView.recycleOnItemClicks(onLongClick: ((Int, View) -> Unit)? = null,
                                     onClick: ((Int, View) -> Unit)? = null) {
    // Each call registers one more listener, so calling it twice on the same list fires both.
    addOnChildAttachStateChangeListener(
        RecyclerItemClickListener(this, onClick, onLongClick)
    )
}

/**
 * The same snap mode is used on both axes, so vertical and horizontal lists behave alike; with no
 * layout manager nothing scrolls.
 */
fun RecyclerView.smoothSnapToPosition(position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START) {
    val smoothScroller = object : LinearSmoothScroller(this.context) {
        override fun getVerticalSnapPreference(): Int = snapMode
        override fun getHorizontalSnapPreference(): Int = snapMode
    }
    smoothScroller.targetPosition = position
    layoutManager?.startSmoothScroll(smoothScroller)
}

/**
 * Hides the current primary fragment, then adds newFrag under tag or, if a fragment with that tag
 * is already added, shows that one and ignores newFrag. The shown fragment becomes primary, so the
 * next switch hides it: switching A to B hides A and adds B, and switching back to A's tag reshows
 * A without re-creating it.
 */
fun FragmentManager.switch(@IdRes containerId: Int, newFrag: Fragment, tag: String, addToBackStack: Boolean) {
    val f = findFragmentByTag(tag)
    beginTransaction().also {
        primaryNavigationFragment?.apply {
            it.hide(this)
        }
        // A fragment found by tag but not added counts as absent, so newFrag is added instead.
        if (f == null || !f.isAdded)
            it.add(containerId, newFrag, tag).also {
                if (addToBackStack)
                    it.addToBackStack(tag)
            }
        else {
            it.show(f)
        }
    }.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        .setPrimaryNavigationFragment(if (f == null || !f.isAdded) newFrag else f)
        .setReorderingAllowed(true)
        // A transaction added to the back stack can't be committed now, so it is scheduled.
        .run { if (addToBackStack) commitAllowingStateLoss() else commitNowAllowingStateLoss() }
}

/**
 * Each of these four helpers puts the change on the back stack under tag, so Back undoes it, and
 * commits asynchronously; replace also removes the fragments already in frameId.
 */
fun Fragment.addChildFragment(frameId: Int, fragment: Fragment, tag: String) {
    childFragmentManager.beginTransaction().add(frameId, fragment, tag).addToBackStack(tag).commit()
}

fun Fragment.replaceChildFragment(frameId: Int, fragment: Fragment, tag: String) {
    childFragmentManager.beginTransaction().replace(frameId, fragment, tag).addToBackStack(tag).commit()
}

fun AppCompatActivity.addFragment(frameId: Int, fragment: Fragment, tag: String) {
    supportFragmentManager.beginTransaction().add(frameId, fragment, tag).addToBackStack(tag).commit()
}

fun AppCompatActivity.replaceFragment(frameId: Int, fragment: Fragment, tag: String) {
    supportFragmentManager.beginTransaction().replace(frameId, fragment, tag).addToBackStack(tag).commit()
}

/**
 * The lambda must return the transaction, so a chain such as add(...) can be its last expression.
 */
fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) {
    beginTransaction().func().commit()
}

/**
 * Does nothing when the fragment has no view or no activity.
 */
fun Fragment.hideKeyboard() {
    view?.apply {
        activity?.hideKeyboard(this)
    }
}

fun Activity.hideKeyboard() {
    // Falls back to a new, unattached View when nothing has focus, so a View is always passed.
    hideKeyboard(currentFocus ?: View(this))
}

fun Context.hideKeyboard(view: View) {
    getSystemService(Activity.INPUT_METHOD_SERVICE).apply {
        (this as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }
}

@Throws(IOException::class)
fun File.unzip(unzipLocationRoot: File? = null) {

    // The default target is a sibling folder named after the archive without its extension, for
    // example maps.zip unpacks into maps.
    val rootFolder = unzipLocationRoot ?: File(parentFile.absolutePath + File.separator + nameWithoutExtension)
    if (!rootFolder.exists()) {
        rootFolder.mkdirs()
    }
    // The trailing separator keeps the prefix test from accepting a sibling such as maps2 when the
    // root is maps.
    val rootPath = rootFolder.canonicalPath + File.separator

    ZipFile(this).use { zip ->
        zip
            .entries()
            .asSequence()
            .map {
                // Entry names are appended as-is, so a name containing .. can resolve outside the
                // root; the next filter drops it.
                ZipIO(it, File(rootFolder.absolutePath + File.separator + it.name))
            }
            // skip entries whose path would resolve outside the target folder
            .filter { it.output.canonicalPath.startsWith(rootPath) }
            .onEach { zipIO ->
                zipIO.output.parentFile?.exists()?.not()?.let {
                    // Parent folders are created before any file is written, because outputStream
                    // needs them to exist.
                    if (it) {
                        zipIO.output.parentFile?.mkdirs()
                    }
                }
            }
            .filter { !it.entry.isDirectory }
            .forEach { zipIO ->
                zip.getInputStream(zipIO.entry).use { input ->
                    zipIO.output.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
            }
    }
}

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * INVISIBLE keeps the view's layout space, while GONE releases it.
 */
fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** dp to px on the device's density: `12.toPx` and `12.toPx()` give the same value. */
val Int.toPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Int.toPx(): Int = toPx

fun Context.toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

/** Builds a dialog with the given setup and shows it. */
fun Context.showAlertDialog(builder: AlertDialog.Builder.() -> Unit) {
    AlertDialog.Builder(this).apply(builder).create().show()
}

/**
 * The default handler does nothing; which is the id of the pressed button.
 */
fun AlertDialog.Builder.positiveButton(text: String = "OK", handleClick: (which: Int) -> Unit = {}) {
    setPositiveButton(text) { _, which -> handleClick(which) }
}

fun AlertDialog.Builder.negativeButton(text: String = "OK", handleClick: (which: Int) -> Unit = {}) {
    setNegativeButton(text) { _, which -> handleClick(which) }
}

/** A message with an OK button that only closes the dialog. */
fun Context.alert(message: String) {
    showAlertDialog {
        setMessage(message)
        positiveButton()
    }
}

fun Context.alert(title: String, message: String) {
    showAlertDialog {
        setTitle(title)
        setMessage(message)
        positiveButton()
    }
}

/**
 * The JVM name avoids a clash with the extension alert, which compiles to the same static
 * signature, so Java calls this as alertOn.
 */
@JvmName("alertOn")
fun alert(context: Context, message: String) = context.alert(message)

@JvmName("alertOn")
fun alert(context: Context, title: String, message: String) = context.alert(title, message)
