/*
 * Looks up the StationRepository by class through owner.getKoin(), anew on every invoke call.
 */
package catchup.catchup.ui.schedule

import android.content.ComponentCallbacks
import catchup.StationRepository
import catchup.getKoin

internal class StationRepositoryProvider(val owner: ComponentCallbacks) : Function0<StationRepository> {
  override fun invoke(): StationRepository = owner.getKoin().get(StationRepository::class, null, null)
}
