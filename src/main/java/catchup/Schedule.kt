package catchup

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import catchup.catchup.R
import catchup.catchup.ui.common.FragmentViewBindingDelegate
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import org.koin.android.ext.android.inject

typealias SearchBackListener = BackNavigationListener

/** The rules of a schedule list: which rows show, and what the filter row offers. */
class ScheduleHelper {
    /** Destinations of the departures, origins of the arrivals. */
    fun filterFor(type: ScheduleType, schedules: List<Schedule>) = SpinnerFilter(
        if (type == ScheduleType.DEPARTURE) SpinnerKind.DESTINATION else SpinnerKind.ORIGIN,
        schedules.map(::placeOf).distinct().sorted()
    )

    /** The filter row, if any, then the trains it lets through. */
    fun rows(schedules: List<Schedule>, filter: SpinnerFilter?, showSuppressed: Boolean): List<Any> =
        listOfNotNull(filter) + schedules.filter {
            (showSuppressed || it.delayStatus != DelayStatus.SUPPRESSED) &&
                (filter?.selected == null || placeOf(it) == filter.selected)
        }

    private fun placeOf(schedule: Schedule) =
        if (schedule.type == ScheduleType.DEPARTURE) schedule.destination else schedule.origin
}

/** One tab of a station's schedule: its departures or its arrivals. */
class ScheduleItem : Fragment(R.layout.fragment_schedule) {
    private val binding by FragmentViewBindingDelegate(this, FragmentScheduleBinding::bind)
    private val transit: TransitProvider by inject()
    private val preferences: Preferences by inject()
    private val helper = ScheduleHelper()
    private val adapter by lazy { ScheduleAdapter(emptyList(), requireContext()) }
    private val subscriptions = CompositeDisposable()
    private var schedules = emptyList<Schedule>()
    private var filter: SpinnerFilter? = null
    private val type
        get() = ScheduleType.valueOf(requireArguments().getString(TYPE)!!)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.scheduleList.layoutManager = LinearLayoutManager(requireContext())
        binding.scheduleList.adapter = adapter
        // A choice in the filter row comes as a new filter; its clear button sends the current one.
        val clicks = ConsumerObserver<Any> { item ->
            if (item is SpinnerFilter) {
                filter = if (item === filter) null else item
                show()
            }
        }
        adapter.itemClicks.subscribe(clicks)
        subscriptions.add(clicks)
        load()
    }

    override fun onDestroyView() {
        subscriptions.clear()
        super.onDestroyView()
    }

    private fun load() {
        subscriptions.add(
            transit.schedules(requireArguments().getString(ID)!!, type).scheduleSingle()
                .subscribeWith(ConsumerObserver { schedules = it; show() })
        )
    }

    fun toggleFilter() {
        filter = if (filter == null) helper.filterFor(type, schedules) else null
        show()
    }

    /** Lists the loaded trains again under the current filter and settings. */
    fun show() = adapter.setItems(helper.rows(schedules, filter, preferences.showSuppressed))

    companion object {
        private const val ID = "station_id"
        private const val TYPE = "type"

        fun of(id: String, type: ScheduleType) = ScheduleItem().apply {
            arguments = Bundle().apply {
                putString(ID, id)
                putString(TYPE, type.name)
            }
        }
    }
}

private val FragmentActivity.scheduleItems
    get() = supportFragmentManager.fragments.filterIsInstance<ScheduleItem>()

class TabConfigurator(private val activity: FragmentActivity, private val tabNames: List<Int>) :
    TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = activity.getString(tabNames[position])
    }
}

class BackNavigationListener(private val activity: FragmentActivity) : View.OnClickListener {
    override fun onClick(view: View) = activity.finish()
}

/** Opens a map at the station; one without coordinates is looked up by name. */
class DirectionsClickListener(private val station: Station, private val activity: FragmentActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val name = Uri.encode(station.name)
        val at = "${station.latitude},${station.longitude}"
        val uri = if (station.latitude == null) "geo:0,0?q=$name" else "geo:$at?q=$at($name)"
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }
}

/** Toggles the station's favourite and shows the new state. */
class FavoriteClickListener(private val activity: BaseActivity, private val station: Station) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.disposables.add(
            activity.getKoin().get<StationRepository>().toggleFavorite(station.id).scheduleSingle()
                .subscribeWith(ConsumerObserver(StationFavoriteConsumer(activity)))
        )
    }
}

/** Shows or hides the filter row of the visible tab. */
class FiltersClickListener(private val activity: FragmentActivity) : View.OnClickListener {
    override fun onClick(view: View) = activity.scheduleItems.filter { it.isResumed }.forEach { it.toggleFilter() }
}

/** A changed setting lists both tabs' trains again; the trains themselves stay. */
class StationStateConsumer(private val activity: FragmentActivity) : Consumer<String> {
    override fun accept(key: String) = activity.scheduleItems.forEach { it.show() }
}

class StationFavoriteConsumer(private val activity: FragmentActivity) : Consumer<Boolean> {
    override fun accept(favorite: Boolean) {
        activity.findViewById<MaterialButton>(R.id.fab_favorites)
            .setIconResource(if (favorite) R.drawable.ic_star else R.drawable.ic_star_border)
    }
}

/** Selects the station name so that a long one starts scrolling. */
class StationNameRunnable(private val activity: FragmentActivity) : Runnable {
    override fun run() {
        activity.findViewById<TextView>(R.id.station_name).isSelected = true
    }
}
