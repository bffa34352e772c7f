/*
 * Shows the preference screen from R.xml.preferences in a fragment that fills the activity's
 * content view.
 */
package catchup.catchup.ui.settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import catchup.BaseActivity
import catchup.catchup.R

/** The settings, stored in the default shared preferences. */
class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing again would build a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) =
            setPreferencesFromResource(R.xml.preferences, rootKey)
    }
}
