/*
 * Checks the launch path: the startup service's bundled stations, a newer toast cancelling the one
 * before it, the splash screen creating the news notification channel and routing to the intro on
 * first run and to home once the intro is left, the store extra opening the store page, and the
 * settings switch writing its preference and reporting its key.
 */
package catchup

import android.app.NotificationManager
import android.content.Intent
import android.view.View
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import catchup.catchup.R
import catchup.catchup.home.SplashScreenActivity
import catchup.catchup.intro.IntroActivity
import catchup.catchup.ui.home.MainActivity
import catchup.catchup.ui.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

class LaunchTest : RobolectricCase() {

    @Test
    fun launchLoadsStationsAndToastsDoNotQueue() {
        // Eight stations are bundled; the home and search expectations elsewhere depend on this
        // data.
        assertEquals(8, GlobalContext.get().get<AppStartupService>().stations.size)
        val first = UiUtils.showToast(app, "one").apply { show() }
        ToastFactory.create(app, "two").show()
        // Showing the second toast cancels the first, so toasts replace each other rather than
        // queue.
        assertTrue(shadowOf(first).isCancelled)
    }

    @Test
    fun firstLaunchShowsIntroThenHome() {
        val splash = open<SplashScreenActivity>()
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("catchup.catchup.news"))
        assertTrue(splash.isFinishing)
        assertEquals(IntroActivity::class.java.name, started(splash).component!!.className)

        val intro = open<IntroActivity>()
        // Leaving the intro stores "intro" as true, which is why the next splash below goes
        // straight to the main screen.
        intro.findViewById<View>(R.id.intro_start).performClick()
        assertEquals(MainActivity::class.java.name, started(intro).component!!.className)
        assertEquals(MainActivity::class.java.name, started(open<SplashScreenActivity>()).component!!.className)
    }

    @Test
    fun storeExtraOpensStorePage() {
        // The intro is marked as seen first, so the splash screen gets past the first-run routing
        // to the store extra.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("intro", true).commit()
        val splash = open<SplashScreenActivity>(Intent().putExtra("open_play_store", "True"))
        assertEquals("https://play.google.com/store/apps/details?id=catchup.catchup", started(splash).dataString)
    }

    @Test
    fun settingsStoreTheSwitchAndReportTheChange() {
        val changes = Preferences(app).updates().test()
        val settings = open<SettingsActivity>()
        val fragment = settings.supportFragmentManager.fragments[0] as PreferenceFragmentCompat
        // One click leaves the switch off, so it starts on.
        fragment.findPreference<androidx.preference.Preference>(Preferences.SHOW_SUPPRESSED)!!.performClick()
        assertFalse(Preferences(app).showSuppressed)
        // updates() emits the key of the changed preference.
        assertEquals(Preferences.SHOW_SUPPRESSED, changes.values().last())
    }
}
