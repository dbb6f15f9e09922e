/*
 * Turns incoming push payloads into local broadcasts and opening intents, and keeps the default
 * topic subscription in step with the notification setting. A received payload is broadcast
 * in-process: silent ones carry newspaper, edition and issue, and others send a bare action. For a
 * tapped notification the caller passes its own intent, which gets extras according to the payload
 * type and is returned. enabledPushNotificationsReceiving writes prefs.notifyMe first, then
 * subscribes or unsubscribes, so the topic follows the fresh value.
 */
package it.rcs.de.utils.notifications

import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import it.rcs.de.core.myApplicationContext
import it.rcs.de.core.prefs
import timber.log.Timber

object FirebaseManager {

  private val TAG = "FirebaseManager"

  /**
   * Keys missing from the payload become null extras; only an exact match with the silent type
   * takes the silent branch, so a missing or unknown type is broadcast as a normal receipt.
   */
  fun managePushNotificationReceived(bundle: Map<String, String>) {
    Timber.tag(TAG).d("Message data bundle: %s", bundle)
    if (bundle.isNotEmpty()) {
    }

    val pushExtrasBundle = bundle

    if (pushExtrasBundle.containsKey(FirebaseConstants.PUSH_EXTRA_TYPE) &&
      pushExtrasBundle[FirebaseConstants.PUSH_EXTRA_TYPE] == FirebaseConstants.PUSH_EXTRA_TYPE_SILENT) {
      // Send to local receiver
      val intent = Intent(FirebaseConstants.PUSH_SILENT_RECEIVED)
      intent.putExtra(FirebaseConstants.PUSH_EXTRA_NEWSPAPER,
        pushExtrasBundle[FirebaseConstants.PUSH_EXTRA_NEWSPAPER])
      intent.putExtra(FirebaseConstants.PUSH_EXTRA_EDITION,
        pushExtrasBundle[FirebaseConstants.PUSH_EXTRA_EDITION])
      intent.putExtra(FirebaseConstants.PUSH_EXTRA_ISSUE,
        pushExtrasBundle[FirebaseConstants.PUSH_EXTRA_ISSUE])
      LocalBroadcastManager.getInstance(myApplicationContext).sendBroadcast(intent)
    } else {
      val intent = Intent(FirebaseConstants.PUSH_NORMAL_RECEIVED)
      LocalBroadcastManager.getInstance(myApplicationContext).sendBroadcast(intent)
    }
  }

  /**
   * Mutates and returns the same intent. Each of the three handled types sets the opened flag,
   * message id and type; flipper adds newspaper, edition, issue and page, editorial adds a URL and
   * a zip URL, and breaking adds only a URL. Any other or missing type leaves the intent
   * untouched.
   */
  fun managePushNotificationOpening(remoteMessage: RemoteMessage, intent: Intent): Intent {
    val data = remoteMessage.data

    when (data[FirebaseConstants.PUSH_EXTRA_TYPE]) {
      FirebaseConstants.PUSH_EXTRA_TYPE_FLIPPER -> {
        // Indicate to the request that there were a request to open it
        intent.putExtra(FirebaseConstants.PUSH_NORMAL_OPENED, true)
        intent.putExtra(FirebaseConstants.PUSH_EXTRA_ID, remoteMessage.messageId)
        intent.putExtra(FirebaseConstants.PUSH_EXTRA_TYPE, data[FirebaseConstants.PUSH_EXTRA_TYPE])
        intent.putExtra(FirebaseConstants.PUSH_EXTRA_NEWSPAPER, data[
          FirebaseConstants.PUSH_EXTRA_NEWSPAPER])
        intent.putExtra(FirebaseConstants.PUSH_EXTRA_EDITION, data[FirebaseConstants.PUSH_EXTRA_EDITION])
        intent.putExtra(FirebaseConstants.PUSH_EXTRA_ISSUE, data[FirebaseConstants.PUSH_EXTRA_ISSUE])
        intent.putExtra(FirebaseConstants.PUSH_EXTRA_PAGE, data[FirebaseConstants.PUSH_EXTRA_PAGE])
      }
      FirebaseConstants.PUSH_EXTRA_TYPE_EDITORIAL -> {
        intent.putExtra(FirebaseConstants.PUSH_NORMAL_OPENED, true)
        intent.putExtra(FirebaseConstants.PUSH_EXTRA_ID, remoteMessage.messageId)
        intent.putExtra(FirebaseConstants.PUSH_EXTRA_TYPE, data[FirebaseConstants.PUSH_EXTRA_TYPE])
        // These extra names are literals, not FirebaseConstants keys, so whatever reads them must
        // use these exact strings.
        intent.putExtra("WEBVIEW_FRAGMENT_EXTRA_URL", data[FirebaseConstants.PUSH_EXTRA_URL])
        intent.putExtra("WEBVIEW_FRAGMENT_EXTRA_ZIP_URL", data[FirebaseConstants
          .PUSH_EXTRA_ZIP_URL])
      }
      FirebaseConstants.PUSH_EXTRA_TYPE_BREAKING -> {
        intent.putExtra(FirebaseConstants.PUSH_NORMAL_OPENED, true)
        intent.putExtra(FirebaseConstants.PUSH_EXTRA_ID, remoteMessage.messageId)
        intent.putExtra(FirebaseConstants.PUSH_EXTRA_TYPE, data[FirebaseConstants.PUSH_EXTRA_TYPE])
        intent.putExtra("WEBVIEW_FRAGMENT_EXTRA_URL", data[FirebaseConstants.PUSH_EXTRA_URL])
      }
    }
    return intent
  }

  /**
   * Logs, then asks Firebase Messaging to subscribe this instance to the topic named by tag; the
   * returned task is not awaited.
   */
  fun subscribeToTag(tag: String) {
    Timber.tag(TAG).d("subscribeToTag: %s", tag)
    FirebaseMessaging.getInstance().subscribeToTopic(tag)
  }

  fun unsubscribeFromTag(tag: String) {
    Timber.tag(TAG).d("unsubscribeFromTag: %s", tag)
    FirebaseMessaging.getInstance().unsubscribeFromTopic(tag)
  }

  /**
   * Topic membership follows prefs.notifyMe: true subscribes, false unsubscribes.
   */
  private fun updateRegistrationToDefaultNotificationsTopic() {
    if (prefs.notifyMe) {
      subscribeToTag(FirebaseConstants.AIRSHIP_NAZIONALI_TAG)
    } else {
      unsubscribeFromTag(FirebaseConstants.AIRSHIP_NAZIONALI_TAG)
    }
  }

  fun enabledPushNotificationsReceiving() {
    // Mirror the system-level notification permission into the preferences
    prefs.notifyMe = NotificationManagerCompat.from(myApplicationContext)
      .areNotificationsEnabled()
    Timber.tag(TAG).d("enabledPushNotificationsReceiving: %s", prefs.notifyMe)

    // Keep the default topic subscription in sync with the preference
    updateRegistrationToDefaultNotificationsTopic()
  }
}
