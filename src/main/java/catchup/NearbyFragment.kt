/*
 * Lists the stations sorted by distance from the device's newest known location, each labelled
 * with its distance and bearing. When the view is created, the fragment wires the list and sends
 * header taps to the host activity if it implements Listener. Row taps go to ItemClickConsumer. If
 * coarse location is not granted it asks for permission, and it loads once straight away. The
 * permission result triggers a second load whatever the user answered, replacing the list; a first
 * load without a location shows the stations in repository order with no distances. All
 * subscriptions end with the view.
 */
package catchup

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import catchup.catchup.R
import catchup.catchup.ui.common.FragmentViewBindingDelegate
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.koin.android.ext.android.inject

/** The stations nearest the device's last known location, in the home screen's bottom sheet. */
class NearbyFragment : Fragment(R.layout.fragment_nearby) {

    /** The screen holding the sheet; tapping the header asks it to open or close the sheet. */
    interface Listener {
        fun toggleBottomSheet() = Unit
    }

    private val binding by FragmentViewBindingDelegate(this, FragmentNearbyBinding::bind)
    private val repository: StationRepository by inject()
    /**
     * Created on first use, which needs the fragment attached to a context.
     */
    private val adapter by lazy { ScheduleAdapter(emptyList(), requireContext()) }
    private val subscriptions = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.nearbyList.layoutManager = LinearLayoutManager(requireContext())
        binding.nearbyList.adapter = adapter
        binding.nearbyHeader.setOnClickListener { (activity as? Listener)?.toggleBottomSheet() }
        // Added to subscriptions so that clearing them in onDestroyView also disposes this click
        // observer.
        val clicks = ConsumerObserver<Any>(ItemClickConsumer(requireActivity()))
        adapter.itemClicks.subscribe(clicks)
        subscriptions.add(clicks)
        // Request code 0 is never checked; whatever the answer, onRequestPermissionsResult
        // reloads.
        if (!granted()) requestPermissions(PERMISSIONS, 0)
        load()
    }

    override fun onResume() {
        super.onResume()
        adapter.ready = true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) = load()

    override fun onDestroyView() {
        subscriptions.clear()
        super.onDestroyView()
    }

    private fun load() {
        // Takes only the first list the repository emits, so later changes to stored stations
        // reach this list only when load runs again. observeOn delivers the result on the main
        // thread.
        subscriptions.add(
            repository.stations().firstOrError().map { nearest(requireContext(), it, lastLocation()) }.scheduleSingle()
                .subscribeWith(ConsumerObserver { adapter.setItems(it) })
        )
    }

    private fun granted() = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED

    /** The newest fix of any enabled provider, or null without one or without permission. */
    private fun lastLocation(): Location? {
        // Checked again here because the first load runs before any permission answer.
        if (!granted()) return null
        val manager = requireContext().getSystemService(LocationManager::class.java)
        // Only enabled providers are asked, and those with no cached fix are dropped. The most
        // recent fix wins, so a fix 10 s old beats one 5 min old whatever their accuracy.
        return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }

    companion object {
        private val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        /**
         * Stations nearest [location] first, each with its distance text and the bearing to it in
         * degrees from north; without a location, the stations as they are.
         */
        fun nearest(context: Context, stations: List<Station>, location: Location?): List<Station> {
            // Without a location, stations keep their order and get no distance or angle.
            if (location == null) return stations
            // With a location, stations missing either coordinate are left out of the result
            // entirely.
            val placed = stations.filter { it.latitude != null && it.longitude != null }.map { station ->
                val target = Location("station").apply { latitude = station.latitude!!; longitude = station.longitude!! }
                val meters = location.distanceTo(target)
                // Under 1000 m the text gets whole metres, so 850.7 m gives 850. From 1000 m on it
                // gets kilometres as a Float, so 2400 m gives 2.4. bearingTo yields degrees east
                // of true north, from -180 to 180.
                station.copy(
                    distance = if (meters < 1000) context.getString(R.string.distance_m, meters.toInt())
                    else context.getString(R.string.distance_km, meters / 1000),
                    angle = location.bearingTo(target)
                ) to meters
            }
            // sortedBy is stable, so stations at equal distance keep their input order.
            return placed.sortedBy { it.second }.map { it.first }
        }
    }
}
