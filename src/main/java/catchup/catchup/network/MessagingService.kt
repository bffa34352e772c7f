/*
 * Receives Firebase Cloud Messaging messages and posts a notification only when the data payload
 * has open_play_store set to true. Tapping that notification opens this app's Play Store page. On
 * first use the payload map is built from the message bundle and stored on the message, so later
 * reads reuse it. Messages without the flag produce no notification.
 */
package catchup.catchup.network

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat

import catchup.NotificationBuilder
import catchup.catchup.R

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MessagingService : FirebaseMessagingService() {
  override fun onNewToken(token: String) {
  }

  override fun onMessageReceived(message: RemoteMessage) {
    // Lazily build the data payload, leaving out the keys reserved by the messaging service
    if (message.dataMap == null) {
      val bundle = message.bundle
      val dataMap = ArrayMap<String, String>()
      for (key in bundle.keySet()) {
        val value = bundle.get(key)
        // Values of any other type are dropped, so the map holds only strings.
        if (value is String) {
          if (!key.startsWith("google.") && !key.startsWith("gcm.") && key != "from"
            && key != "message_type" && key != "collapse_key") {
            dataMap.put(key, value)
          }
        }
      }
      message.dataMap = dataMap
    }
    val data = message.dataMap
    // parseBoolean gives true only for the text true in any letter case; values such as 1 or yes
    // post nothing.
    val openPlayStore = data.getOrDefault("open_play_store", null) as String?
    if (openPlayStore != null && java.lang.Boolean.parseBoolean(openPlayStore)) {
      // The pending intent is immutable and uses the same fixed number as the notification id
      // below.
      val pendingIntent = PendingIntent.getActivity(
        this, 123123,
        Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")),
        PendingIntent.FLAG_IMMUTABLE
      )
      val builder = NotificationBuilder(this, "catchup.catchup.news")
      // Title and body come from the message's notification part and are null when it has none.
      builder.setContentTitle(message.getNotification()?.title)
      builder.setContentText(message.getNotification()?.body)
      builder.notification.icon = R.drawable.ic_train
      builder.color = ContextCompat.getColor(this, R.color.colorAccent)
      builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher_round))
      builder.setAutoCancel(true)
      builder.contentIntent = pendingIntent
      val builderNotification = builder.notification
      // DEFAULT_ALL turns on the default sound, vibration and lights, and the or keeps flags
      // already set on the notification.
      builderNotification.defaults = Notification.DEFAULT_ALL
      builderNotification.flags = builderNotification.flags or Notification.FLAG_SHOW_LIGHTS
      builder.priority = Notification.PRIORITY_DEFAULT
      val parentBuilder = builder.build()
      val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      // One fixed id means a new message replaces a notification still shown instead of adding a
      // second one.
      notificationManager.notify(123123, parentBuilder)
    }
  }
}
