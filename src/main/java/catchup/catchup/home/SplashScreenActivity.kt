/*
 * Acts as a routing screen: it registers the news notification channel on Android 8.0 and later,
 * starts exactly one destination, and then finishes so that it does not stay on the back stack.
 * When the intro preference is false or missing it opens IntroActivity. Otherwise it opens the
 * store listing if it was launched with an open_play_store extra of "true", and MainActivity if
 * not.
 */
package catchup.catchup.home

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.preference.PreferenceManager
import catchup.BaseActivity
import catchup.catchup.R
import catchup.catchup.intro.IntroActivity
import catchup.catchup.ui.home.MainActivity

class SplashScreenActivity : BaseActivity() {

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Notification channels exist only from API 26. Creating a channel whose id already exists
    // updates its name and description but keeps any settings the user has changed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val notificationChannel =
        NotificationChannel("catchup.catchup.news", getString(R.string.notification_news), NotificationManager.IMPORTANCE_DEFAULT)
      notificationChannel.enableVibration(true)
      notificationChannel.enableLights(true)
      notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
      notificationChannel.description = getString(R.string.notifications_news_channel_description)

      getSystemService(NotificationManager::class.java)
          ?.createNotificationChannel(notificationChannel)
    }

    if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("intro", false)) {
      val openPlayStore = intent.getStringExtra("open_play_store")
      if (openPlayStore != null && openPlayStore.toBoolean()) {
        startActivity(Intent(Intent.ACTION_VIEW,
          Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
      } else {
        startActivity(Intent(this, MainActivity::class.java))
      }
    } else {
      startActivity(Intent(this, IntroActivity::class.java))
    }

    // Called on every path, after the next screen has been started, so pressing back from that
    // screen does not return here.
    finish()
  }

}
