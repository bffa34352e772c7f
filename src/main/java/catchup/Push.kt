package catchup

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap

/**
 * Builds a notification on a channel. [notification] holds the icon, defaults and flags that the
 * caller sets on it directly; [build] copies them with the other fields into the result.
 */
class NotificationBuilder(private val context: Context, private val channelId: String) {
    val notification = Notification()
    var color = 0
    var contentIntent: PendingIntent? = null
    var priority = 0
    private var title: CharSequence? = null
    private var text: CharSequence? = null
    private var largeIcon: Bitmap? = null

    fun setContentTitle(title: CharSequence?) { this.title = title }

    fun setContentText(text: CharSequence?) { this.text = text }

    fun setLargeIcon(icon: Bitmap?) { largeIcon = icon }

    fun setAutoCancel(autoCancel: Boolean) {
        notification.flags = if (autoCancel) notification.flags or Notification.FLAG_AUTO_CANCEL
        else notification.flags and Notification.FLAG_AUTO_CANCEL.inv()
    }

    @Suppress("DEPRECATION")
    fun build(): Notification = Notification.Builder(context, channelId)
        .setSmallIcon(notification.icon)
        .setContentTitle(title)
        .setContentText(text)
        .setLargeIcon(largeIcon)
        .setColor(color)
        .setContentIntent(contentIntent)
        .setPriority(priority)
        .build().also {
            it.defaults = notification.defaults
            it.flags = it.flags or notification.flags
        }
}
