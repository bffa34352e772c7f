package catchup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import catchup.catchup.R
import catchup.catchup.ui.schedule.ScheduleActivity
import catchup.catchup.ui.search.SearchActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

typealias SearchResultConsumer = ItemClickConsumer
typealias SplashScreenApi31 = SplashScreenCompat

/** DefaultLifecycleObserver that also declares the no-argument lifecycle hooks. */
interface LifecycleCallbacks : DefaultLifecycleObserver {
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
}

/** Base of the screens: installs the splash screen while creating and disposes subscriptions with the screen. */
open class BaseActivity : AppCompatActivity() {
    val compositeDisposable = CompositeDisposable()
    val disposables: CompositeDisposable
        get() = compositeDisposable

    /** Disposes an RxJava 2 subscription together with the others. */
    fun trackSubscription(subscription: io.reactivex.disposables.Disposable) {
        compositeDisposable.add(Disposable.fromAction(subscription::dispose))
    }

    open fun installSplashScreen() = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }
}

/** A screen whose content view is the binding it inflates. */
abstract class ThemedActivity : BaseActivity() {
    private lateinit var binding: ViewBinding

    abstract fun inflateBinding(inflater: LayoutInflater): ViewBinding

    fun viewBinding() = binding

    fun disposable(subscription: Disposable) {
        compositeDisposable.add(subscription)
    }

    fun disposable(subscription: io.reactivex.disposables.Disposable) = trackSubscription(subscription)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflateBinding(layoutInflater)
        setContentView(binding.root)
    }
}

class SplashScreenCompat(private val activity: Activity) {
    fun install() {
        activity.installSplashScreen()
    }
}

/** Clicks of the home screen's buttons; [id] 0 is the search button. */
class ActivityClickListener(private val activity: Activity, private val id: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (id == 0) activity.startActivity(Intent(activity, SearchActivity::class.java))
    }
}

/** Opens the schedule of a tapped station (RxJava 3 and RxJava 2 consumer). */
class ItemClickConsumer(private val activity: Activity) : Consumer<Any>, io.reactivex.functions.Consumer<Any> {
    override fun accept(item: Any) {
        if (item is Station) {
            activity.startActivity(Intent(activity, ScheduleActivity::class.java).putExtra("station_id", item.id))
        }
    }
}

/** Shows the home rows, or the empty state when there are none. */
class StopsConsumer(private val activity: Activity) : Consumer<List<Any>> {
    override fun accept(rows: List<Any>) {
        (activity.findViewById<RecyclerView>(R.id.recycler_view).adapter as ScheduleAdapter).setItems(rows)
        activity.findViewById<View>(R.id.no_favorites_container).visibility =
            if (rows.isEmpty()) View.VISIBLE else View.GONE
    }
}

/** A titled group of stations; no rows at all when there are no stations. */
open class SectionMapper(private val title: String) : Function<List<Station>, List<Any>> {
    override fun apply(stations: List<Station>): List<Any> =
        if (stations.isEmpty()) emptyList() else listOf(Section(title)) + stations
}

class FavoriteStopsMapper(context: Context) : SectionMapper(context.getString(R.string.favorites))

class RecentStopsMapper(context: Context) : SectionMapper(context.getString(R.string.recent))

/** Joins the latest groups of combineLatest into one list. */
class CombinedStopsMapper : Function<Array<Any>, List<Any>> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(latest: Array<Any>): List<Any> = latest.flatMap { it as List<Any> }

    companion object {
        @JvmField
        val INSTANCE = CombinedStopsMapper()
    }
}

/** Start-up work of the home screen: writes the settings' defaults once. */
class StartupAction(private val context: Context) : Action {
    override fun run() = PreferenceManager.setDefaultValues(context, R.xml.preferences, false)
}

/** Launches the review flow when the request succeeded; a failed request is dropped quietly. */
class ReviewFlowListener(private val manager: InAppReviewManager, private val activity: Activity) :
    ReviewCompleteListener {
    override fun onComplete(task: ReviewTask<*>) {
        if (task.isSuccessful) manager.launchReviewFlow(activity, task.result)
    }
}

/** Builds a mailto: link from recipients and a subject. */
class MailtoIntentBuilder(val context: Context) {
    val to = LinkedHashSet<String>()
    val cc = LinkedHashSet<String>()
    val bcc = LinkedHashSet<String>()
    var subject: String? = null

    fun appendRecipients(mailto: StringBuilder, recipients: Set<String>) {
        recipients.joinTo(mailto, ",") { Uri.encode(it, "@") }
    }

    /** Appends "?name=..." or "&name=..." when there are recipients; tells whether a parameter is written. */
    fun appendRecipientParameter(mailto: StringBuilder, name: String, recipients: Set<String>, hasParameter: Boolean): Boolean {
        if (recipients.isEmpty()) return hasParameter
        mailto.append(if (hasParameter) '&' else '?').append(name).append('=')
        appendRecipients(mailto, recipients)
        return true
    }

    fun appendSubject(mailto: StringBuilder, subject: String?, hasParameter: Boolean) {
        if (subject != null) mailto.append(if (hasParameter) '&' else '?').append("subject=").append(Uri.encode(subject))
    }

    companion object {
        fun <T> checkNotNull(value: T?): T = value ?: throw NullPointerException("Argument must not be null")
    }
}

object StringBuilders {
    fun withPrefix(capacity: Int, prefix: String): StringBuilder = StringBuilder(capacity).append(prefix)
}

/** Asks the user to rate the app, offering its store page. */
class RateAppDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.rate_app)
            .setMessage(R.string.rate_app_message)
            .setPositiveButton(R.string.rate_app) { _, _ ->
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=${requireContext().packageName}")))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
}
