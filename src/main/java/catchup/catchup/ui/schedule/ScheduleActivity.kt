/*
 * Builds the station schedule screen from an intent extra. onCreate resolves its dependencies
 * lazily through the provider classes, then subscribes to preference updates and reads the station
 * from the "station_id" extra. It marks that station as selected and fills a two-page pager whose
 * tabs are titled by TabConfigurator. It also shows the name, schedules a delayed name update,
 * loads the favorite state and attaches the three button listeners. Both stream observers go into
 * disposables alongside their subscriptions. Every page is built by SchedulePagerAdapter from the
 * station id alone.
 */
package catchup.catchup.ui.schedule

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import catchup.BackNavigationListener
import catchup.BaseActivity
import catchup.DirectionsClickListener
import catchup.FavoriteClickListener
import catchup.FiltersClickListener
import catchup.FlowObserver
import catchup.ScheduleBinding
import catchup.ScheduleHelper
import catchup.ScheduleItem
import catchup.ScheduleType
import catchup.SingleResultObserver
import catchup.StationFavoriteConsumer
import catchup.StationNameRunnable
import catchup.StationStateConsumer
import catchup.TabConfigurator
import catchup.catchup.R
import catchup.scheduleSingle
import catchup.scheduleStream
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Shows a station schedule with tabs for departures and arrivals.
 */
class ScheduleActivity : BaseActivity() {

  /**
   * The default lazy mode is synchronized, and each provider is resolved only once, on first
   * access inside onCreate.
   */
  private val preferences by lazy { PreferencesProvider(this).invoke() }
  /**
   * NONE skips locking; this private binding is read only inside onCreate, which runs on the main
   * thread.
   */
  private val binding by lazy(LazyThreadSafetyMode.NONE) { ScheduleBinding.inflate(layoutInflater) }
  private val stationRepository by lazy { StationRepositoryProvider(this).invoke() }
  private val stationViewModel by lazy { StationViewModelProvider(this).invoke() }

  /**
   * Reading this before anything assigns it throws UninitializedPropertyAccessException.
   */
  lateinit var helper: ScheduleHelper

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(binding.root)
    setSupportActionBar(binding.toolbar)
    binding.toolbar.setNavigationOnClickListener(BackNavigationListener(this))

    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    val prefStream = preferences.updates().scheduleStream()
    val stationStateObserver = FlowObserver(StationStateConsumer(this))
    prefStream.subscribe(stationStateObserver)
    // Keeping the observer in disposables holds it with the favorite observer below rather than
    // leaving it untracked.
    disposables.add(stationStateObserver)

    // The !! throws NullPointerException when the intent has no "station_id" string, before the
    // pager or listeners are set.
    val station = stationViewModel.getStation(intent.getStringExtra("station_id")!!)
    stationRepository.selectStation(station.id)

    // Index 0 titles the departure page and index 1 the arrival page, matching the order of
    // SchedulePagerAdapter.items.
    val tabNames = listOf(R.string.departures, R.string.arrivals)

    // Show the station schedules in the pager
    binding.viewPager.adapter = SchedulePagerAdapter(this, station.id)

    // Link tabs with pager and set correct titles
    TabLayoutMediator(binding.tabLayout, binding.viewPager,
        TabConfigurator(this@ScheduleActivity, tabNames)
    ).attach()

    // Show the station name and run a delayed update on it
    binding.stationName.text = station.name
    // The runnable is posted to the view's queue and runs about 2000 ms after onCreate.
    binding.stationName.postDelayed(StationNameRunnable(this), 2000)

    binding.fabDirections.setOnClickListener(DirectionsClickListener(station, this))

    // Queries the favorite flag for the same id that was just selected.
    val favoriteSingle = stationRepository.isFavorite(station.id).scheduleSingle()
    val favoriteObserver = SingleResultObserver(StationFavoriteConsumer(this))
    favoriteSingle.subscribe(favoriteObserver)
    disposables.add(favoriteObserver)

    binding.fabFavorites.setOnClickListener(FavoriteClickListener(this, station))

    binding.fabFilters.setOnClickListener(FiltersClickListener(this))
  }

  /**
   * Holds page factories keyed by position, so only the station id is stored and no fragment is
   * built ahead of time.
   */
  inner class SchedulePagerAdapter(
    fragment: FragmentActivity,
    id: String
  ) : FragmentStateAdapter(fragment) {

    /**
     * The list size fixes the page count at 2; the lambdas defer building a ScheduleItem until
     * createFragment asks.
     */
    private val items = listOf(
        { ScheduleItem.of(id, ScheduleType.DEPARTURE) },
        { ScheduleItem.of(id, ScheduleType.ARRIVAL) }
    )

    override fun getItemCount(): Int = items.size

    override fun createFragment(position: Int): Fragment {
      // The position runs from 0 until getItemCount(), so it is 0 or 1; each call builds a new page.
      return items[position]()
    }
  }

  companion object {
    /**
     * Index 0 is the departures page in both items and tabNames.
     */
    const val DEFAULT_TAB_INDEX = 0
  }
}
