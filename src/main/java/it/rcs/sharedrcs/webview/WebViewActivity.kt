/*
 * Builds its layout in code: an optional control bar, then a container taking all remaining
 * height, which holds the fragment under TAG. The buttons find the fragment by that tag at each
 * click. The public fields expose the back and forward buttons and the progress view, and they
 * stay null when there is no control bar.
 */
package it.rcs.sharedrcs.webview

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import it.rcs.sharedrcs.R

/**
 * Hosts a WebViewFragment for the url or configured action in its extras. With
 * ACTIVITY_WEBVIEW_CONTROL_BTN a bar with back, forward and reload buttons and a progress view
 * sits above the page; the fragment keeps their state. The fragment's results go back to the
 * caller through this activity.
 */
class WebViewActivity : AppCompatActivity() {

    var activityRepo_backButton: ImageButton? = null
    var activityRepo_forwardButton: ImageButton? = null
    var activityRepo_progressView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        if (intent.getBooleanExtra("POPUP_VIEW", false)) setTheme(R.style.Theme_MaterialComponents_Light_Dialog)
        super.onCreate(savedInstanceState)
        val controls = intent.getBooleanExtra("ACTIVITY_WEBVIEW_CONTROL_BTN", false)
        // The container needs an id so that the fragment transaction can target it.
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        if (controls) root.addView(controlBar(), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Zero height with weight 1 lets the page fill whatever height the bar leaves.
        root.addView(container, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)

        // Only on a fresh start, because after recreation the fragment manager restores the
        // fragment itself. Adding it again would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(container.id, WebViewFragment.newInstance(
                url = intent.getStringExtra("WEBVIEW_FRAGMENT_EXTRA_URL"),
                action = intent.getStringExtra("WEBVIEW_FRAGMENT_EXTRA_ACTION"),
                activityControl = controls
            ), TAG).commit()
        }
    }

    /**
     * Each button looks the fragment up by TAG at click time, so a restored fragment is still
     * reached. A click does nothing while no fragment is found.
     */
    private fun controlBar(): View {
        val bar = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        fun button(icon: Int, action: (WebViewFragment) -> Unit) = ImageButton(this).apply {
            setImageResource(icon)
            setOnClickListener { (supportFragmentManager.findFragmentByTag(TAG) as WebViewFragment?)?.let(action) }
            bar.addView(this)
        }
        activityRepo_backButton = button(android.R.drawable.ic_media_previous) { it.wantBack() }
        activityRepo_forwardButton = button(android.R.drawable.ic_media_next) { it.wantForward() }
        // Reload is not stored, unlike back and forward.
        button(android.R.drawable.ic_menu_rotate) { it.wantReload() }
        activityRepo_progressView = ProgressBar(this).also { bar.addView(it) }
        return bar
    }

    companion object {
        /**
         * The same tag is used to add the fragment and to find it again.
         */
        private const val TAG = "WebViewFragment"
    }
}
