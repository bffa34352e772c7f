/*
 * Drives the station search screen. onCreate creates the list and its adapter and routes clicks on
 * Station items to SearchResultConsumer. onCreateOptionsMenu builds the search view and joins two
 * streams: repository stations mapped by SearchQueryFilter, and typed queries debounced twice. It
 * maps their merge with SearchResultMapper and delivers the results to SearchResultHandler. The
 * adapter must exist before the menu is built, and onResume only flips its ready flag.
 */
package catchup.catchup.ui.search

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import catchup.BackgroundScheduler
import catchup.BaseActivity
import catchup.MainThreadScheduler
import catchup.SearchBackListener
import catchup.SearchBinding
import catchup.SearchDebounceFlow
import catchup.SearchMergeFlow
import catchup.SearchQueryFilter
import catchup.SearchQueryObservable
import catchup.SearchResultConsumer
import catchup.SearchResultHandler
import catchup.SearchResultMapper
import catchup.ScheduleAdapter
import catchup.SearchResultObserver
import catchup.Station
import catchup.StreamFunctions
import catchup.TimedDebounceFlow
import catchup.catchup.R
import catchup.scheduleFlow
import io.reactivex.internal.functions.Functions
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.internal.functions.ObjectHelper
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap
import java.util.Objects
import java.util.concurrent.TimeUnit

/**
 * Shows a search field to search stations and stops.
 */
class SearchActivity : BaseActivity() {

  /**
   * Both are resolved on first access, which happens only in onCreateOptionsMenu.
   */
  private val stationRepository by lazy { SearchStationRepositoryProvider(this).invoke() }
  private val stationViewModel by lazy { SearchViewModelProvider(this).invoke() }

  private val binding by lazy(LazyThreadSafetyMode.NONE) { SearchBinding.inflate(layoutInflater) }

  /**
   * Assigned in onCreate; onResume reads it and depends on onCreate having run first.
   */
  lateinit var adapter: ScheduleAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(binding.root)
    setSupportActionBar(binding.toolbar)
    binding.toolbar.setNavigationOnClickListener(SearchBackListener(this))

    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    binding.stationList.layoutManager = LinearLayoutManager(this)
    // Declares that adapter changes never resize the RecyclerView, so it can skip relayout on
    // updates.
    binding.stationList.setHasFixedSize(true)

    adapter = ScheduleAdapter(emptyList(), this)

    // Only clicks whose item is a Station instance reach SearchResultConsumer; clicks on other
    // item types are dropped.
    val stationMapFlow = adapter.itemClicks
        .filter(Functions.isInstanceOf(Station::class.java))
        .subscribe(SearchResultConsumer(this))
    trackSubscription(stationMapFlow)

    binding.stationList.adapter = adapter
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_search_activity, menu)
    val searchItem: MenuItem = menu.findItem(R.id.action_search)
    val searchView = menu.findItem(R.id.action_search).actionView as SearchView
    // Remove underline
    (searchView.findViewById(R.id.search_plate) as View)
        .setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
    searchView.queryHint = getString(R.string.search)

    // Applies SearchQueryFilter to each list emitted by stations().
    val searchQueryFlow = ObservableMap(stationRepository.stations(), SearchQueryFilter(this))

    // The query events are shared so one source of typed text feeds the timed debounce below.
    val actionFlow = SearchDebounceFlow(SearchQueryObservable(searchView), MainThreadScheduler.get()).shared()
    val unit = TimeUnit.MILLISECONDS
    val debounceScheduler = BackgroundScheduler.DEFAULT
    Objects.requireNonNull(unit, "unit is null")
    Objects.requireNonNull(debounceScheduler, "scheduler is null")
    val recentStopsFlow = TimedDebounceFlow(actionFlow, debounceScheduler)

    // RxJava's default buffer size, 128 unless overridden by a system property; verifyPositive
    // throws IllegalArgumentException if it is zero or below.
    val bufferSize = Observable.bufferSize()
    ObjectHelper.verifyPositive(bufferSize, "bufferSize")
    // Merges the filtered stations with the debounced queries, combines them through
    // SearchMergeBuilder, and maps each combined value with SearchResultMapper.
    val filterFlow = ObservableMap(SearchMergeFlow(arrayOf(searchQueryFlow, recentStopsFlow), StreamFunctions.SearchMergeBuilder(), bufferSize),
        SearchResultMapper(this)
    )

    val scheduledFlow = filterFlow.scheduleFlow()
    val resultObserver = SearchResultObserver(SearchResultHandler(this))
    scheduledFlow.subscribe(resultObserver)
    // Each call of this method subscribes again and adds another observer to disposables.
    disposables.add(resultObserver)

    // Opens the search field as soon as the menu is built; returning true lets the menu show.
    searchItem.expandActionView()
    return true
  }

  override fun onResume() {
    super.onResume()
    // Set on every resume, so the adapter is flagged ready only after the activity is in the
    // foreground.
    adapter.ready = true
  }

  companion object {
    /**
     * Index 0 denotes the first search result.
     */
    const val DEFAULT_RESULT_INDEX = 0
  }
}
