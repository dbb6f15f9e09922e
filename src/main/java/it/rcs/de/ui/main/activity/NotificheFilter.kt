/*
 * Shows the notification settings screen, locked in orientation. The switch shows the stored
 * notifyMe preference, and toggling it opens the system notification settings for this app instead
 * of saving a value. The top bar gets a title and a back arrow that acts like the back key.
 */
package it.rcs.de.ui.main.activity

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import it.rcs.de.R
import it.rcs.de.core.BasicActivity
import it.rcs.de.core.prefs

class NotificheFilter : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifiche_filter)
        lockOrientation()

        // Set before the listener is attached, so showing the stored state does not open the
        // settings page.
        findViewById<Switch>(R.id.switch_notifiche).isChecked = prefs.notifyMe
        // The new isON state is not read; each toggle only launches the system page for this
        // package.
        findViewById<Switch>(R.id.switch_notifiche).setOnCheckedChangeListener { switch, isON ->
            val notificationSettingsIntent = Intent(
                Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)

            this.startActivity(notificationSettingsIntent)
        }

        findViewById<View>(R.id.topbar_child_menu).findViewById<TextView>(R.id.tv_topbar_title).text = resources.getString(R.string.drawer_menu_notifiche_title_filtri_notifiche)
        findViewById<View>(R.id.topbar_child_menu).findViewById<ImageView>(R.id.menu_return).setOnClickListener {
            onBackPressed()
        }
    }
}
