/*
 * Drives the home screens with seeded repository data: the list of favourites then recent stops
 * and what a tap on them opens, the empty state and its search button, the menu, the bottom sheet
 * with its blur, the nearby list sorted by distance from a simulated location, recreation keeping
 * a single nearby fragment, and the home activity in the catchup.catchup.home package with its
 * one-time dialog. Expected station names rest on the bundled data: 1700 is Milano Centrale, 1702
 * Monza and 1703 Bergamo.
 */
package catchup

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import catchup.catchup.R
import catchup.catchup.ui.home.MainActivity
import catchup.catchup.ui.schedule.ScheduleActivity
import catchup.catchup.ui.search.SearchActivity
import catchup.catchup.ui.settings.SettingsActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeTest : RobolectricCase() {

    @Test
    fun homeListsFavouritesThenRecentStopsAndOpensThem() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // 1702 is made a favourite before 1700, and favourites are listed oldest first, so Monza
        // comes before Milano Centrale.
        repository.toggleFavorite("1702").blockingGet()
        repository.toggleFavorite("1700").blockingGet()
        // 1703 is only visited, so it appears under Recent and not among the favourites.
        repository.selectStation("1703")
        val home = open<MainActivity>()
        val list = home.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("Favourites", "Monza", "Milano Centrale", "Recent", "Bergamo"), texts(list))
        assertEquals(View.GONE, home.findViewById<View>(R.id.no_favorites_container).visibility)

        // Child 0 is the Favourites header, so children 1 and 2 are Monza and Milano Centrale;
        // only the first tap is expected to start a schedule screen, as the null check below
        // confirms.
        list.getChildAt(1).performClick()
        list.getChildAt(2).performClick()
        val schedule = started(home)
        assertEquals(ScheduleActivity::class.java.name, schedule.component!!.className)
        assertEquals("1702", schedule.getStringExtra("station_id"))
        assertEquals(null, shadowOf(home).nextStartedActivity)
    }

    @Test
    fun emptyHomeShowsTheEmptyState() {
        val home = open<MainActivity>()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.no_favorites_container).visibility)
        home.findViewById<View>(R.id.fab_search).performClick()
        assertEquals(SearchActivity::class.java.name, started(home).component!!.className)
    }

    @Test
    fun menuOpensSettingsAndReportsAnIssueByMail() {
        val home = open<MainActivity>()
        shadowOf(home).clickMenuItem(R.id.action_settings)
        assertEquals(SettingsActivity::class.java.name, started(home).component!!.className)
        shadowOf(home).clickMenuItem(R.id.action_report_issue)
        val mail = started(home)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:reports@app.example?subject=Catchup%20(1.0)%3A%20Issue%20found", mail.dataString)
    }

    @Test
    fun bottomSheetOpensAndClosesWithTheBlur() {
        val home = open<MainActivity>()
        val sheet = BottomSheetBehavior.from(home.findViewById<View>(R.id.bottom_sheet))
        // The sheet animates, so its state is checked only after idle(1000) has let it settle.
        home.toggleBottomSheet()
        idle(1000)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.background_blur).visibility)
        home.toggleBottomSheet()
        idle(1000)
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.state)
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.background_blur).visibility)
    }

    @Test
    fun nearbyListsTheClosestStationFirst() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // The 314 m to Monza and 11.6 km to Milano Centrale expected below are measured from this
        // fix at 45.58, 9.27.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.58; longitude = 9.27; time = 1 })
        val home = open<MainActivity>()
        val rows = texts(home.findViewById(R.id.nearby_list))
        assertEquals(listOf("Monza", "314 m", "Milano Centrale", "11.6 km"), rows.take(4))
        home.findViewById<RecyclerView>(R.id.nearby_list).getChildAt(0).performClick()
        assertEquals("1702", started(home).getStringExtra("station_id"))
    }

    @Test
    fun recreatedHomeKeepsOneNearbySheetThatStillLists() {
        // Recreating after the first idle makes the restored activity meet the fragment already
        // restored from its saved state; exactly one NearbyFragment must remain, and it must still
        // list stations.
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java))
            .setup().also { idle() }.recreate().get()
        idle()
        assertEquals(1, home.supportFragmentManager.fragments.count { it is NearbyFragment })
        assertTrue(texts(home.findViewById(R.id.nearby_list)).contains("Monza"))
    }

    @Test
    fun olderHomeShowsTheRemovedFeatureOnceAndItsMenuWorks() {
        val home = open<catchup.catchup.home.MainActivity>()
        // This home shows a dialog when opened; it is dismissed so the menu clicks reach the
        // activity.
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(home).clickMenuItem(R.id.action_rate_app)
        idle()
        assertTrue(home.supportFragmentManager.findFragmentByTag("RateAppDialog") is RateAppDialog)
        shadowOf(home).clickMenuItem(R.id.action_report_issue)
        assertTrue(started(home).dataString!!.startsWith("mailto:feedback@mail.example"))
        val latest = ShadowDialog.getLatestDialog()
        // Opening this home a second time shows no new dialog: the latest dialog stays the same
        // object, so the notice appears once.
        open<catchup.catchup.home.MainActivity>()
        assertEquals(latest, ShadowDialog.getLatestDialog())
    }
}
