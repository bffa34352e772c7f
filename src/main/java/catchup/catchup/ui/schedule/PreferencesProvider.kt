/*
 * Looks up the Preferences object by class through owner.getKoin(), freshly on every invoke call.
 */
package catchup.catchup.ui.schedule

import android.content.ComponentCallbacks
import catchup.Preferences
import catchup.getKoin

internal class PreferencesProvider(val owner: ComponentCallbacks) : Function0<Preferences> {
  override fun invoke(): Preferences = owner.getKoin().get(Preferences::class, null, null)
}
