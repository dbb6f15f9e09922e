package it.rcs.de.utils.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import it.rcs.de.R

/**
 * Posts a received push as a system notification; tapping it starts the given intent.
 */
class NotificationUtils(private val context: Context) {

  fun sendNotification(title: String, body: String, intent: Intent) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      context.getSystemService(NotificationManager::class.java).createNotificationChannel(
        NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
      )
    }
    // A running MainActivity (singleTop) gets the push in onNewIntent.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    // Each notification gets its own request code, so the extras of an earlier one stay.
    val id = System.currentTimeMillis().toInt()
    val pendingIntent = PendingIntent.getActivity(
      context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    val notification = NotificationCompat.Builder(context, CHANNEL_ID)
      .setSmallIcon(R.mipmap.ic_launcher)
      .setContentTitle(title)
      .setContentText(body)
      .setStyle(NotificationCompat.BigTextStyle().bigText(body))
      .setAutoCancel(true)
      .setContentIntent(pendingIntent)
      .build()
    NotificationManagerCompat.from(context).notify(id, notification)
  }

  companion object {
    private const val CHANNEL_ID = "push"
  }
}
