/*
 * Hosts the home screen: a list backed by ScheduleAdapter, a NearbyFragment inside a bottom sheet,
 * and a notice dialog shown once. onCreate wires up the list and the fragment, then subscribes to
 * favorites and history combined and to connectivity, registering each subscription through
 * disposable(). The bottom-sheet callback shows a blur and hides the search button whenever the
 * sheet leaves the collapsed state, and onDestroy removes it again. The options menu opens
 * settings, a prefilled feedback email or a rate dialog.
 */
package catchup.catchup.home

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import catchup.ActivityMainBinding
import catchup.ConnectivityService
import catchup.NearbyFragment
import catchup.RateAppDialog
import catchup.ScheduleAdapter
import catchup.ThemedActivity
import catchup.TransitProvider
import catchup.UiUtils
import catchup.UserDataService
import catchup.applySchedulers
import catchup.catchup.R
import catchup.catchup.ui.settings.SettingsActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.cketti.mailto.EmailIntentBuilder
import io.reactivex.rxjava3.kotlin.Flowables
import org.koin.android.ext.android.inject

/** A screen that shows the user's saved favorites. */
class MainActivity : ThemedActivity(), NearbyFragment.Listener {

  /**
   * inject() resolves each of these from Koin lazily, on first access, and for all three that
   * access happens in onCreate.
   */
  private val dataServiceLazy: UserDataService by inject()
  private val connectivityServiceLazy: ConnectivityService by inject()
  private val providerLazy: TransitProvider by inject()

  private lateinit var adapter: ScheduleAdapter
  /**
   * Kept in a field so that onDestroy can remove the same instance that onCreate added.
   */
  private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
      // Every state other than collapsed, including dragging, settling, expanded and hidden, is
      // treated as an open sheet.
      if (newState != BottomSheetBehavior.STATE_COLLAPSED) {
        binding().backgroundBlur.visibility = View.VISIBLE
        binding().fabSearch.hide()
      } else {
        binding().backgroundBlur.visibility = View.INVISIBLE
        binding().fabSearch.show()
      }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
      // slideOffset is 0 when collapsed and 1 when expanded, so the blur fades in as the sheet is
      // pulled up.
      binding().backgroundBlur.alpha = slideOffset
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val binding = binding()

    setSupportActionBar(binding.toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(false)

    // The adapter starts with an empty list. Because it is lateinit, onResume depends on onCreate
    // having assigned it first.
    adapter = ScheduleAdapter(emptyList(), this)

    disposable(adapter.itemClicks.subscribe { })
    disposable(adapter.itemLongClicks.subscribe { })

    binding.recyclerView.layoutManager = LinearLayoutManager(this)
    binding.recyclerView.setHasFixedSize(true)
    binding.recyclerView.adapter = adapter

    binding.fabSearch.setOnClickListener { }

    val nearbyFragment = NearbyFragment()
    supportFragmentManager.beginTransaction()
        .replace(R.id.nearby_fragment_placeholder, nearbyFragment)
        .commit()
    BottomSheetBehavior.from(binding().bottomSheet).addBottomSheetCallback(bottomSheetCallback)

    val favorites = dataServiceLazy.observeFavorites()
        .map { it }
    val history = dataServiceLazy.observeHistory()
        .map { it }
    // combineLatest emits nothing until both favorites and history have emitted at least once.
    // After that it emits again whenever either one changes.
    disposable(
      Flowables.combineLatest(favorites, history)
          .map { it }
          .applySchedulers()
          .subscribe { }
    )

    disposable(
      connectivityServiceLazy.observe()
          .doOnNext { }
          .subscribe { }
    )

    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    // The flag defaults to true, so the dialog appears on first launch and on every launch after
    // that until it is dismissed.
    if (prefs.getBoolean("show_feature_removed", true)) {
      MaterialAlertDialogBuilder(this).setTitle(getString(R.string.feature_title))
          .setMessage(getString(R.string.feature_msg))
          .setPositiveButton(android.R.string.ok, DismissListener)
          .setOnDismissListener {
            // This runs on any dismissal, whether from OK or the back button, so the notice is not
            // shown again.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("show_feature_removed", false).apply()
          }.create().show()
    }
  }

  override fun inflateBinding(inflater: LayoutInflater): ViewBinding {
    return ActivityMainBinding.inflate(inflater)
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_main, menu)

    return true
  }

  override fun onDestroy() {
    super.onDestroy()
    BottomSheetBehavior.from(binding().bottomSheet)
        .removeBottomSheetCallback(bottomSheetCallback)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.action_settings -> {
        startActivity(Intent(this, SettingsActivity::class.java))
      }
      R.id.action_report_issue -> {
        val intentBuilder = EmailIntentBuilder.from(this)
        intentBuilder.to("feedback@mail.example")
        intentBuilder.subject("${getString(R.string.app_name)}: ${getString(R.string.report_problem_issue_found)}")
        intentBuilder.body(getString(R.string.report_problem_message) + "\n\n")

        // start() returns false when no app can handle the email intent, and in that case a toast
        // is shown instead.
        if (!intentBuilder.start()) {
          UiUtils.showToast(this, getString(R.string.report_no_email_app)).show()
        }
      }
      R.id.action_rate_app -> {
        RateAppDialog().show(supportFragmentManager, "RateAppDialog")
      }
      else -> return super.onOptionsItemSelected(item)
    }

    // Each handled item returns true to consume the selection. Unknown ids already returned the
    // superclass result above.
    return true
  }

  override fun onResume() {
    super.onResume()
    adapter.ready = true
  }

  /**
   * Casts the base class binding to the type created in inflateBinding. If that method inflated a
   * different layout, this cast would throw ClassCastException.
   */
  private fun binding() = viewBinding() as ActivityMainBinding

  /**
   * A stateless singleton, so every dialog shares one listener. Its dismiss() call also fires the
   * dialog's dismiss listener.
   */
  object DismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
      di.dismiss()
    }
  }

  companion object {
    @JvmField
    val DEFAULT_REQUEST_CODE = 0
  }

}
