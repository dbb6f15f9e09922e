package it.rcs.de.utils.notifications

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import it.rcs.de.MainActivity
import it.rcs.de.core.prefs
import timber.log.Timber

class MessagingService: FirebaseMessagingService() {

  private val TAG = "MessagingService"

  /**
   * Lazy, so it is built only when a notification is actually shown.
   */
  private val notificationUtil by lazy { NotificationUtils(this) }

  override fun onMessageReceived(remoteMessage: RemoteMessage) {

    Timber.tag(TAG).d("onMessageReceived: %s", remoteMessage.data)

    // Business, manage push notification normal and silent
    FirebaseManager.managePushNotificationReceived(remoteMessage.data)

    // As this library does not know the type of push we are receiving,
    // we need to handle the UI here
    // When the type of the messages are "notification" or "data"
    val title = remoteMessage.getNotification()?.title
    val body = remoteMessage.getNotification()?.body

    // Data-only messages are broadcast but never shown. Posting a notification needs both a title
    // and a body.
    if (title != null && body != null) {
      // Open the receiving class, in this case, the MainActivity
      val intent = Intent(this, MainActivity::class.java)
      // The same intent comes back with push extras added for the activity to read on open.
      val pushIntent = FirebaseManager.managePushNotificationOpening(remoteMessage, intent)

      // Send the notification!
      notificationUtil.sendNotification(title, body, intent = pushIntent)
    }
  }

  override fun onNewToken(token: String) {
    Timber.tag(TAG).d("On New Token: %s", token)
    // Runs on first registration and whenever the token changes, so the stored value is the
    // latest.
    prefs.fcmToken = token
    super.onNewToken(token)
  }
}
