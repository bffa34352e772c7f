/*
 * Turns incoming push messages that carry an open_play_store flag into a notification that opens
 * the app's store listing when tapped. Messages without that flag show nothing here. The title and
 * body come from the message's notification payload, and the notification is posted on the news
 * channel that the splash screen creates.
 */
package catchup.catchup.common.services

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import catchup.catchup.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MessagingService : FirebaseMessagingService() {

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    val openPlayStore = remoteMessage.data["open_play_store"]
    // String.toBoolean() is true only for "true" in any letter case, so values such as "1" or
    // "yes" count as off.
    if (openPlayStore != null && openPlayStore.toBoolean()) {
      val fullImageIntent = PendingIntent.getActivity(this,
        FULL_IMAGE_NOTIFICATION_ID,
        Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")),
        0
      )

      val builder = NotificationCompat.Builder(this, "catchup.catchup.news")
          .setContentTitle(remoteMessage.notification?.title)
          .setContentText(remoteMessage.notification?.body)
          .setSmallIcon(R.drawable.ic_train)
          .setColor(ContextCompat.getColor(this, R.color.colorAccent))
          .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher_round))
          .setAutoCancel(true)
          .setContentIntent(fullImageIntent)
      builder.setDefaults(Notification.DEFAULT_ALL)
      builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)

      (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
          .notify(FULL_IMAGE_NOTIFICATION_ID, builder.build())
    }
  }

  companion object {
    /**
     * This id is used both as the PendingIntent request code and as the notification id, so a
     * newer message replaces the notification already shown.
     */
    private const val FULL_IMAGE_NOTIFICATION_ID = 123123
  }

}
