/*
 * Hand-written view bindings: each class takes an inflated layout view and resolves its required
 * child views once, while it is being constructed, through the bound extension. A layout missing a
 * listed ID therefore fails at once, with a NullPointerException naming that ID, rather than later
 * on first use. The inflate companions inflate a layout without a parent and pass its root to the
 * constructor. The bind companions wrap a view inflated elsewhere. The three view holders at the
 * end keep no bound fields.
 */
package catchup

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import catchup.catchup.R
import catchup.catchup.ui.views.EmptyState
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

/** Looks a view up among the children of a layout's root, as generated bindings do. */
object ViewLookup {
    /**
     * Unlike bound below, this returns null when no child holds the ID instead of throwing.
     */
    fun findChildViewById(rootView: View, id: Int): View? = ViewBindings.findChildViewById<View>(rootView, id)
}

/** Finds a required view of a layout, failing with the message generated bindings give. */
fun <T : View> View.bound(id: Int): T = findViewById(id)
    ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

/** Base of the view-binding classes below, written by hand as the generator would. */
abstract class BoundLayout(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
}

/**
 * Unlike the BoundLayout classes, it takes every view as a constructor argument and returns its
 * root typed as the CoordinatorLayout.
 */
class ActivityMainBinding(
    private val rootView: CoordinatorLayout,
    val backgroundBlur: View,
    val bottomSheet: FrameLayout,
    val fabSearch: FloatingActionButton,
    val nearbyFragmentPlaceholder: FrameLayout,
    val noFavoritesContainer: EmptyState,
    val recyclerView: RecyclerView,
    val toolbar: Toolbar
) : ViewBinding {
    override fun getRoot(): CoordinatorLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            // With no parent and attachToRoot false, the tree comes back detached, and the caller
            // must attach it, for example with setContentView.
            val view = inflater.inflate(R.layout.activity_main, null, false)
            // The cast throws ClassCastException unless the layout's root is a CoordinatorLayout.
            // The arguments are looked up left to right, so the exception names the first missing
            // ID.
            return ActivityMainBinding(
                view as CoordinatorLayout, view.bound(R.id.background_blur), view.bound(R.id.bottom_sheet),
                view.bound(R.id.fab_search), view.bound(R.id.nearby_fragment_placeholder),
                view.bound(R.id.no_favorites_container), view.bound(R.id.recycler_view), view.bound(R.id.toolbar)
            )
        }
    }
}

class ScheduleBinding(view: View) : BoundLayout(view) {
    /**
     * Fields resolve in declaration order while the constructor runs, so a missing view fails
     * construction. Each result is cast to the field's type, and a view of another class under
     * that ID throws ClassCastException.
     */
    val toolbar: Toolbar = view.bound(R.id.toolbar)
    val stationName: TextView = view.bound(R.id.station_name)
    val tabLayout: TabLayout = view.bound(R.id.tab_layout)
    val viewPager: ViewPager2 = view.bound(R.id.view_pager)
    val fabDirections: MaterialButton = view.bound(R.id.fab_directions)
    val fabFavorites: MaterialButton = view.bound(R.id.fab_favorites)
    val fabFilters: MaterialButton = view.bound(R.id.fab_filters)

    companion object {
        // Inflated detached, like the main binding; all seven IDs must exist in the schedule
        // layout's tree.
        fun inflate(inflater: LayoutInflater) = ScheduleBinding(inflater.inflate(R.layout.schedule, null, false))
    }
}

class SearchBinding(view: View) : BoundLayout(view) {
    val toolbar: Toolbar = view.bound(R.id.toolbar)
    val stationList: RecyclerView = view.bound(R.id.station_list)

    companion object {
        fun inflate(inflater: LayoutInflater) = SearchBinding(inflater.inflate(R.layout.search, null, false))
    }
}

class FragmentNearbyBinding(view: View) : BoundLayout(view) {
    val nearbyHeader: TextView = view.bound(R.id.nearby_header)
    val nearbyList: RecyclerView = view.bound(R.id.nearby_list)

    companion object {
        // Inflates nothing: it wraps a view inflated elsewhere, such as the fragment's own view,
        // and looks the IDs up beneath it.
        fun bind(view: View) = FragmentNearbyBinding(view)
    }
}

class FragmentScheduleBinding(view: View) : BoundLayout(view) {
    val scheduleList: RecyclerView = view.bound(R.id.schedule_list)

    companion object {
        fun bind(view: View) = FragmentScheduleBinding(view)
    }
}

class ItemStationBinding(view: View) : BoundLayout(view) {
    val icon: ImageView = view.bound(R.id.icon)
    val station: TextView = view.bound(R.id.station)
    val distanceContainer: View = view.bound(R.id.distance_container)
    val angleImage: ImageView = view.bound(R.id.angle_image)
    val distance: TextView = view.bound(R.id.distance)

    companion object {
        fun bind(view: View) = ItemStationBinding(view)
    }
}

/** The departure and arrival rows hold the same views. */
open class ItemScheduleBinding(view: View) : BoundLayout(view) {
    /**
     * Typed as a plain View, unlike the text fields beside it.
     */
    val delay: View = view.bound(R.id.delay)
    val hour: TextView = view.bound(R.id.hour)
    val trainType: TextView = view.bound(R.id.train_type)
    val origin: TextView = view.bound(R.id.origin)
    val destination: TextView = view.bound(R.id.destination)
}

/**
 * Adds no views of its own; bind only fixes which subclass is created.
 */
class ItemScheduleArrivalsBinding(view: View) : ItemScheduleBinding(view) {
    companion object {
        fun bind(view: View) = ItemScheduleArrivalsBinding(view)
    }
}

class ItemScheduleDeparturesBinding(view: View) : ItemScheduleBinding(view) {
    companion object {
        fun bind(view: View) = ItemScheduleDeparturesBinding(view)
    }
}

class ItemInfoBinding(view: View) : BoundLayout(view) {
    val icon: ImageView = view.bound(R.id.icon)
    val info: TextView = view.bound(R.id.info)

    companion object {
        fun bind(view: View) = ItemInfoBinding(view)
    }
}

class ItemSectionBinding(view: View) : BoundLayout(view) {
    val section: TextView = view.bound(R.id.section)

    companion object {
        fun bind(view: View) = ItemSectionBinding(view)
    }
}

class ItemSpinnerBinding(view: View) : BoundLayout(view) {
    val spinner: FilterSpinner = view.bound(R.id.spinner)
    val clearBtn: MaterialButton = view.bound(R.id.clear_btn)

    companion object {
        fun bind(view: View) = ItemSpinnerBinding(view)
    }
}

class ItemTrainStopBinding(view: View) : BoundLayout(view) {
    val lineMarker: TimelineMarker = view.bound(R.id.line_marker)
    val stationStop: TextView = view.bound(R.id.station_stop)
    val line: TextView = view.bound(R.id.line)
    val hour: TextView = view.bound(R.id.hour)

    companion object {
        fun bind(view: View) = ItemTrainStopBinding(view)
    }
}

/**
 * Holds only the row view; nothing in it is bound.
 */
class TrainTypesLabelViewHolder(view: View) : RecyclerView.ViewHolder(view)

class NativeAdPlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view)

/**
 * Unlike the binding classes, this holder looks its three text views up on every bind call. A
 * missing ID therefore throws when an ad is bound, not when the holder is created.
 */
class NativeAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind(ad: UnifiedNativeAd) {
        itemView.bound<TextView>(R.id.ad_headline).text = ad.headline
        itemView.bound<TextView>(R.id.ad_body).text = ad.body
        itemView.bound<TextView>(R.id.ad_call_to_action).text = ad.callToAction
    }
}
