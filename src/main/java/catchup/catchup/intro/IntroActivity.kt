package catchup.catchup.intro

import android.content.Intent
import android.os.Bundle
import androidx.preference.PreferenceManager
import catchup.BaseActivity
import catchup.catchup.R
import catchup.catchup.ui.home.MainActivity

/** The first-run screen; leaving it marks the intro as seen and opens the main screen. */
class IntroActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        findViewById<android.view.View>(R.id.intro_start).setOnClickListener { leave() }
    }

    /** Back leaves the intro like its button. */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() = leave()

    private fun leave() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("intro", true).apply()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
