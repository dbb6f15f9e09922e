package it.rcs.de.core

import android.content.Intent

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Follows the whole process. When the app comes back to the foreground and the last full refresh
 * started more than REFRESH_INTERVAL_MS ago, it sends APP_LIFECYCLE_BROADCAST, on which
 * MainActivity reloads its data. MainActivity stores refreshTimestamp at each refresh.
 */
object AppLifecycleListener : DefaultLifecycleObserver {

  private const val REFRESH_INTERVAL_MS = 30 * 60 * 1000L

  var refreshTimestamp: Long = 0L

  override fun onStart(owner: LifecycleOwner) {
    if (refreshTimestamp != 0L && System.currentTimeMillis() - refreshTimestamp > REFRESH_INTERVAL_MS) {
      LocalBroadcastManager.getInstance(myApplicationContext)
        .sendBroadcast(Intent("APP_LIFECYCLE_BROADCAST"))
    }
  }
}
