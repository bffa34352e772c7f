/*
 * Looks up the StationViewModel by class through owner.getKoin(), anew on every invoke call.
 */
package catchup.catchup.ui.search

import android.content.ComponentCallbacks
import catchup.StationViewModel
import catchup.getKoin

internal class SearchViewModelProvider(val owner: ComponentCallbacks) : Function0<StationViewModel> {
  override fun invoke(): StationViewModel = owner.getKoin().get(StationViewModel::class, null, null)
}
