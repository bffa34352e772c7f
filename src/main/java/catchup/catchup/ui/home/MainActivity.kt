/*
 * Runs the home screen: it inflates the main layout into a binding, lists favorite and recent
 * stops from the repository, and hosts the nearby stops fragment in a bottom sheet. onCreate wires
 * things in order: content view, toolbar, list adapter and its click stream, sheet fragment and
 * callback, the combined stops subscription, an optional Play Store jump, a startup action and an
 * in-app review request. The binding is created on first access and shared by every callback, and
 * adapter must be set in onCreate before onResume marks it ready. sheetCallback is added in
 * onCreate and removed in onDestroy; while attached, sheet movement drives the blur overlay and
 * the search button.
 */
package catchup.catchup.ui.home

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import catchup.ActivityClickListener
import catchup.ActivityMainBinding
import catchup.BaseActivity
import catchup.CombineLatestObservable
import catchup.CombinedStopsMapper
import catchup.CompletionListenerEntry
import catchup.ConsumerObserver
import catchup.FavoriteStopsMapper
import catchup.InAppReviewManager
import catchup.InAppReviewService
import catchup.ItemClickConsumer
import catchup.KoinScopes
import catchup.MailtoIntentBuilder
import catchup.NearbyFragment
import catchup.RecentStopsMapper
import catchup.ReviewFlowListener
import catchup.ReviewRequest
import catchup.ReviewTask
import catchup.ReviewUnavailableException
import catchup.RxFunctions
import catchup.ScheduleAdapter
import catchup.SplashScreenApi31
import catchup.SplashScreenCompat
import catchup.StartupAction
import catchup.StopsConsumer
import catchup.StopsRepository
import catchup.StringBuilders
import catchup.TaskCompletion
import catchup.TaskExecutors
import catchup.ToastFactory
import catchup.ViewLookup
import catchup.catchup.R
import catchup.catchup.ui.settings.SettingsActivity
import catchup.catchup.ui.views.EmptyState

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.internal.functions.ObjectHelper
import io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap
import io.reactivex.rxjava3.plugins.RxJavaPlugins

class MainActivity : BaseActivity(), NearbyFragment.Listener {
  /**
   * Resolved from the Koin scope of this activity on first use only; locking makes concurrent
   * first reads still resolve it once.
   */
  private val repositoryLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    KoinScopes.forComponent(this).get(StopsRepository::class, null, null) as StopsRepository
  }
  /**
   * Inflates activity_main with no parent and looks up the seven required children in turn,
   * building the binding only when all are found; there is no locking.
   */
  private val bindingLazy = lazy(LazyThreadSafetyMode.NONE) {
    val view = layoutInflater.inflate(R.layout.activity_main, null, false)
    // Id of the view reported when it is missing from the layout
    var id = R.id.background_blur
    val backgroundBlur = ViewLookup.findChildViewById(view, R.id.background_blur)
    if (backgroundBlur != null) {
      // id moves forward before each lookup, so the error names the first missing view: with
      // background_blur present but bottom_sheet absent, id is still bottom_sheet when the nesting
      // falls through.
      id = R.id.bottom_sheet
      val bottomSheet = ViewLookup.findChildViewById(view, R.id.bottom_sheet) as FrameLayout?
      if (bottomSheet != null) {
        id = R.id.fab_search
        val fabSearch = ViewLookup.findChildViewById(view, R.id.fab_search) as FloatingActionButton?
        if (fabSearch != null) {
          id = R.id.nearby_fragment_placeholder
          val nearbyFragmentPlaceholder =
            ViewLookup.findChildViewById(view, R.id.nearby_fragment_placeholder) as FrameLayout?
          if (nearbyFragmentPlaceholder != null) {
            id = R.id.no_favorites_container
            val noFavoritesContainer = ViewLookup.findChildViewById(view, R.id.no_favorites_container) as EmptyState?
            if (noFavoritesContainer != null) {
              id = R.id.recycler_view
              val recyclerView = ViewLookup.findChildViewById(view, R.id.recycler_view) as RecyclerView?
              if (recyclerView != null) {
                id = R.id.toolbar
                val toolbar = ViewLookup.findChildViewById(view, R.id.toolbar) as Toolbar?
                if (toolbar != null) {
                  return@lazy ActivityMainBinding(
                    view as CoordinatorLayout, backgroundBlur, bottomSheet, fabSearch,
                    nearbyFragmentPlaceholder, noFavoritesContainer, recyclerView, toolbar
                  )
                }
              }
            }
          }
        }
      }
    }
    // getResourceName gives the full package:type/entry name of that id for the message.
    val resourceName = view.resources.getResourceName(id)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }
  private val binding: ActivityMainBinding
    get() = bindingLazy.value
  /**
   * Assigned in onCreate; onResume reads it, so it must be set before the first resume.
   */
  private lateinit var adapter: ScheduleAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // This is the first read of binding, so the layout is inflated here and a missing view throws
    // before anything else is set up.
    setContentView(binding.root)
    // The toolbar becomes the support action bar first, so supportActionBar is available for
    // configureDisplay.
    binding.toolbar.apply { setSupportActionBar(this) }.apply { supportActionBar?.configureDisplay() }

    // The adapter starts with no rows; its item clicks are forwarded to ItemClickConsumer for this
    // activity.
    adapter = ScheduleAdapter(emptyList(), this)
    val itemClickObserver = ConsumerObserver(ItemClickConsumer(this))
    adapter.itemClicks.subscribe(itemClickObserver)
    // Kept in compositeDisposable together with the stops subscription below.
    compositeDisposable.add(itemClickObserver)

    val context = this
    binding.recyclerView.apply {
      setLayoutManager(LinearLayoutManager(context))
      // A fixed size lets RecyclerView skip re-measuring itself when its items change.
      setHasFixedSize(true)
      // context.adapter is the activity's ScheduleAdapter; a plain adapter here would refer to the
      // RecyclerView's own property.
      adapter = context.adapter
    }

    binding.fabSearch.setOnClickListener(ActivityClickListener(this, 0))

    // A recreated screen gets its sheet back from the saved state.
    if (savedInstanceState == null) NearbyFragment().also { dialog ->
      this@MainActivity.supportFragmentManager
        .beginTransaction()
        .add(R.id.nearby_fragment_placeholder, dialog)
        .commit()
    }

    // Added here and removed in onDestroy, because the callback reads binding.
    BottomSheetBehavior.from(binding.bottomSheet)
      .addBottomSheetCallback(sheetCallback)

    // Each repository stream goes through its own mapper before the two are combined; favorites
    // come first, recents second.
    val favoriteStopsFlow = ObservableMap(
      repositoryLazy.value.getFavoriteStops(),
      FavoriteStopsMapper(this)
    )

    val recentStopsFlow = ObservableMap(
      repositoryLazy.value.getRecentStops(),
      RecentStopsMapper(this)
    )

    // verifyPositive throws IllegalArgumentException if RxJava's default buffer size is zero or
    // less.
    val bufferSize = Observable.bufferSize()
    ObjectHelper.verifyPositive(bufferSize, "bufferSize")
    val combinedStopsFlow = CombineLatestObservable(
      arrayOf<ObservableSource<*>>(favoriteStopsFlow, recentStopsFlow),
      RxFunctions.ArrayCombiner(),
      bufferSize
    )
    val stopsObserver = ConsumerObserver(StopsConsumer(this))
    // onAssembly applies any assembly hook registered with RxJavaPlugins and otherwise returns the
    // observable unchanged; the combined values are mapped once more and delivered to
    // StopsConsumer.
    RxJavaPlugins.onAssembly(ObservableMap(combinedStopsFlow, CombinedStopsMapper.INSTANCE))
      .subscribe(stopsObserver)
    compositeDisposable.add(stopsObserver)

    // toBoolean is true only for the text true in any letter case; a missing extra gives null and
    // skips the jump.
    if (intent.getStringExtra("open_play_store")?.toBoolean() == true) {
      startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
      )
    }

    // The action runs on this thread at subscribe time; with no error handler, a failure goes to
    // RxJavaPlugins.onError.
    RxJavaPlugins.onAssembly(CompletableFromAction(StartupAction(this)))
      .subscribe()

    // Ask for an in-app review
    val manager = InAppReviewManager(InAppReviewService(applicationContext ?: this))
    val service = manager.service
    val logger = InAppReviewService.LOGGER
    logger.info("requestInAppReview (%s)", service.packageName)
    val request: ReviewTask<*>
    // Without a connection the request is a task already failed with ReviewUnavailableException,
    // so both branches hand a task to the same listener below.
    if (service.connection == null) {
      logger.error("Play Store app is either not installed or not the official version")
      val exception = ReviewUnavailableException()
      val failedRequest = ReviewTask<Any?>()
      failedRequest.setException(exception)
      request = failedRequest
    } else {
      val completion = TaskCompletion()
      service.connection.run(ReviewRequest(service, completion, completion), completion)
      request = completion.task
    }
    // The listener runs on the main executor, and listeners are notified only after it is added,
    // so it also sees a task that failed before it was attached.
    request.listeners.add(CompletionListenerEntry(TaskExecutors.MAIN, ReviewFlowListener(manager, this)))
    request.notifyListeners()
  }

  override fun installSplashScreen() {
    // Android 12 (API 31) and later use SplashScreenApi31, older releases use SplashScreenCompat,
    // and either is then installed.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      SplashScreenCompat(this)
    } else {
      SplashScreenApi31(this)
    }.install()
  }

  override fun toggleBottomSheet() {
    val behaviour = BottomSheetBehavior.from(binding.bottomSheet)
    // Only the expanded state collapses the sheet; collapsed, hidden, dragging or settling all
    // expand it.
    if (behaviour.state == BottomSheetBehavior.STATE_EXPANDED) behaviour.setState(BottomSheetBehavior.STATE_COLLAPSED)
    else behaviour.setState(BottomSheetBehavior.STATE_EXPANDED)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Removes the callback added in onCreate, since it reads binding.
    BottomSheetBehavior.from(binding.bottomSheet).removeBottomSheetCallback(sheetCallback)
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_main, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      // Both handled items return true to mark the selection consumed; any other item goes to the
      // base class.
      R.id.action_settings -> true.also { startActivity(Intent(this, SettingsActivity::class.java)) }
      R.id.action_report_issue -> true.also {
        val emailIntentBuilder = MailtoIntentBuilder(this)
        // The fixed report address is checked with Patterns.EMAIL_ADDRESS before use, and an
        // invalid one throws.
        if (!Patterns.EMAIL_ADDRESS.matcher("reports@app.example").matches()) {
          throw IllegalArgumentException("Argument is not a valid email address (according to Patterns.EMAIL_ADDRESS)")
        }
        emailIntentBuilder.to.add("reports@app.example")
        // The subject joins app name, version name and the issue text, as in "Name (version):
        // text".
        val subject =
          "${getString(R.string.app_name)} (${getString(R.string.version_name)}): ${getString(R.string.report_problem_issue_found)}"
        MailtoIntentBuilder.checkNotNull(subject)
        // Carriage returns and line feeds are rejected because the subject goes into a single
        // mailto URI.
        if (subject.indexOf('\r') != -1 || subject.indexOf('\n') != -1) {
          throw IllegalArgumentException("Argument must not contain line breaks")
        }
        emailIntentBuilder.subject = subject
        // The URI text starts with mailto:, then recipients, cc, bcc and subject are appended in
        // that order.
        val mailto = StringBuilders.withPrefix(1024, "mailto:")
        emailIntentBuilder.appendRecipients(mailto, emailIntentBuilder.to)
        // Each append returns a flag that is passed into the next call.
        val hasCc = emailIntentBuilder.appendRecipientParameter(mailto, "cc", emailIntentBuilder.cc, false)
        val hasBcc = emailIntentBuilder.appendRecipientParameter(mailto, "bcc", emailIntentBuilder.bcc, hasCc)
        emailIntentBuilder.appendSubject(mailto, emailIntentBuilder.subject, hasBcc)
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(mailto.toString()))
        var sent = false
        try {
          // Starting an activity from a context that is not an Activity requires
          // FLAG_ACTIVITY_NEW_TASK; here the context is this activity, so the flag is not added.
          if (emailIntentBuilder.context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          }
          emailIntentBuilder.context.startActivity(intent)
          sent = true
        } catch (e: ActivityNotFoundException) {
          // No app handles mailto links; reported below
        }
        // sent stays false only when no app handles the mailto intent, and a toast reports it.
        if (!sent) ToastFactory.create(this, getString(R.string.report_no_email_app)).show()
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun onResume() {
    super.onResume()
    // Set on every resume, after onCreate has created the adapter.
    adapter.ready = true
  }

  /**
   * Created with the activity, so it already exists when onCreate registers it.
   */
  private val sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
      // The blur follows the slide: offset 0 when collapsed leaves it transparent, 1 when fully
      // expanded makes it opaque, and 0.5 gives half opacity.
      binding.backgroundBlur.alpha = slideOffset
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
      // Only the collapsed state hides the blur and shows the search button; expanded, dragging
      // and settling all show the blur and hide the button.
      if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
        binding.backgroundBlur.visibility = View.INVISIBLE
        binding.fabSearch.show()
      } else {
        binding.backgroundBlur.visibility = View.VISIBLE
        binding.fabSearch.hide()
      }
    }
  }

  companion object {
    private const val DEFAULT_POSITION = 0
  }
}
