/*
 * Drives the search and schedule screens end to end. Each step changes a view, idles the main
 * looper, and reads the visible texts. Search results are read after the debounce delay. Schedule
 * rows are read from the one resumed ScheduleItem fragment of the chosen ViewPager2 tab. Clicks
 * are checked through the repository or the intent they start.
 */
package catchup

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import catchup.catchup.R
import catchup.catchup.ui.schedule.ScheduleActivity
import catchup.catchup.ui.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/**
 * A 2000dp-tall screen lets the RecyclerView lay out every row, so childCount covers all items
 * rather than only those on screen.
 */
@Config(qualifiers = "h2000dp")
class SearchScheduleTest : RobolectricCase() {

    @Test
    fun typingFiltersStationsByNameAndTapOpensTheSchedule() {
        val search = open<SearchActivity>()
        val field = search.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        val list = search.findViewById<RecyclerView>(R.id.station_list)
        fun type(query: String): List<String> {
            field.setQuery(query, false)
            // With submit false, setQuery only changes the text. The filter waits DEBOUNCE_MILLIS,
            // so idling for less would return the previous list.
            idle(TimedDebounceFlow.DEBOUNCE_MILLIS)
            return texts(list)
        }
        assertEquals(listOf("Milano Centrale", "Milano Porta Garibaldi"), type("mil"))
        assertEquals(listOf("Como San Giovanni"), type("SAN G"))
        assertEquals(emptyList<String>(), type("xyz"))
        assertEquals(8, type("").size)
        // Row 2 of the unfiltered list must start an activity whose station_id extra is "1704".
        list.getChildAt(2).performClick()
        assertEquals("1704", started(search).getStringExtra("station_id"))
    }

    private fun schedule(id: String) = open<ScheduleActivity>(Intent().putExtra("station_id", id))

    private fun rows(activity: ScheduleActivity, tab: Int): List<String> {
        activity.findViewById<ViewPager2>(R.id.view_pager).currentItem = tab
        idle()
        // single throws unless exactly one ScheduleItem is resumed. Each row's texts are joined
        // with spaces, giving strings such as "07:17 R (2571) Milano Centrale Lecco".
        return activity.supportFragmentManager.fragments.filterIsInstance<ScheduleItem>()
            .single { it.isResumed }.requireView().let { list -> (0 until (list as RecyclerView).childCount).map { texts(list.getChildAt(it)).joinToString(" ") } }
    }

    @Test
    fun tabsListDeparturesAndArrivalsInTimeOrder() {
        val monza = schedule("1702")
        assertEquals("Monza", monza.findViewById<android.widget.TextView>(R.id.station_name).text)
        // Opening a schedule records the station as a recent stop; blockingFirst waits for the
        // first emitted list.
        assertEquals(listOf("Monza"), repository.getRecentStops().blockingFirst().map { it.name })
        // Rows are in time order, and a delay appears after the time, as in "08:29 +12" for 12
        // minutes.
        assertEquals(listOf(
            "07:17 R (2571) Milano Centrale Lecco",
            "07:52 R (2515) Milano Porta Garibaldi Como San Giovanni",
            "08:29 +12 RV (2633) Bergamo Milano Centrale",
            "08:30 RV (2630) Milano Centrale Bergamo",
            "08:43 +5 R (2574) Lecco Milano Centrale",
            "10:08 R (2518) Como San Giovanni Milano Porta Garibaldi"), rows(monza, 0))
        val arrivals = rows(schedule("1700"), 1)
        // take(5) keeps the "HH:mm" part of each arrival row.
        assertEquals(listOf("08:40", "08:55", "10:45", "17:50"), arrivals.map { it.take(5) })
        assertTrue(arrivals[3].startsWith("17:50 Special (901)"))
    }

    @Test
    fun filterKeepsTrainsToTheChosenDestinationAndSettingsHideCancelled() {
        val milano = schedule("1700")
        milano.findViewById<View>(R.id.fab_filters).performClick()
        idle()
        val spinner = milano.findViewById<FilterSpinner>(R.id.spinner)
        assertEquals("All destinations", spinner.selectedItem)
        // Position 3 picks one destination. The tab then shows a header row with that name and the
        // Clear button, followed by only the matching trains.
        spinner.setSelection(3)
        idle()
        assertEquals(listOf("Como San Giovanni Clear", "10:00 Lake Express (900) Milano Centrale Como San Giovanni"), rows(milano, 0))
        milano.findViewById<View>(R.id.clear_btn).performClick()
        idle()
        // Clear brings back all 5 departures.
        assertEquals(5, rows(milano, 0).size)

        assertTrue(rows(milano, 1).any { it.contains("9524") })
        // commit() writes synchronously and idle() lets the screen react, after which train 9524
        // leaves the arrivals tab.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Preferences.SHOW_SUPPRESSED, false).commit()
        idle()
        assertTrue(rows(milano, 1).none { it.contains("9524") })
    }

    @Test
    fun favouriteToggleIsStoredAndDirectionsOpenAMap() {
        schedule("1702").findViewById<View>(R.id.fab_favorites).performClick()
        idle()
        assertTrue(repository.isFavorite("1702").blockingGet())
        // A freshly opened activity starts the directions intent, a geo URI with the station's
        // coordinates and name as label.
        val again = schedule("1702")
        again.findViewById<View>(R.id.fab_directions).performClick()
        assertEquals("geo:45.5779,9.2727?q=45.5779,9.2727(Monza)", started(again).dataString)
        // Without a station_id extra, setup() ends in a NullPointerException.
        assertThrows(NullPointerException::class.java) { Robolectric.buildActivity(ScheduleActivity::class.java).setup() }
    }
}
