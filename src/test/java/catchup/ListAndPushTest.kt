/*
 * Renders every row kind of ScheduleAdapter in a real RecyclerView and checks its texts and
 * clicks, checks the j and k values of the train-stop markers, and feeds push bundles to
 * MessagingService to see which of them post a notification. list() binds all rows at once in a
 * laid-out view; push() builds a RemoteMessage from string or boolean values and returns the
 * notification manager for inspection.
 */
package catchup

import android.app.NotificationManager
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import catchup.catchup.R
import catchup.catchup.network.MessagingService
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ListAndPushTest : RobolectricCase() {

    private fun list(rows: List<Any>): Pair<ScheduleAdapter, RecyclerView> {
        // Rows are inflated with the app theme, as they would be in an activity.
        val context = ContextThemeWrapper(app, R.style.AppTheme)
        val adapter = ScheduleAdapter(rows, context)
        return adapter to RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            // An exact 1000 by 9000 size lays out every row, so getChildAt(i) reaches row i
            // without scrolling.
            measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1000, 9000)
        }
    }

    @Test
    fun everyRowKindShowsItsModelAndClicksReachItemClicks() {
        val station = Station("1702", "Monza", favorite = true, distance = "314 m", angle = 90f)
        val schedule = Schedule(ScheduleType.DEPARTURE, "08:15", TrainCategory.REGIONAL, "2574", "", "Lecco", "Milano", 5, DelayStatus.DELAYED)
        val (adapter, view) = list(listOf(
            station, schedule, schedule.copy(type = ScheduleType.ARRIVAL, category = TrainCategory.OTHERS, delayStatus = DelayStatus.ON_TIME),
            InfoList(InfoType.ATM, "ATM", "yes"), Section("Recent"), ColorsIndicators, SpinnerFilter(SpinnerKind.ORIGIN, listOf("Lecco")),
            TrainTypesLabel, NativeAdPlaceholder, UnifiedNativeAd("Head", "Body", "Go"), TrainStop("Lecco", "S8", "08:10")))
        // The delayed regional departure shows "08:15 +5" and "R (2574)", while the on-time
        // arrival of another category shows plain "08:15" and "Special (2574)"; the placeholder
        // and the ad each add "Ad".
        assertEquals(listOf(
            "Monza", "314 m", "08:15 +5", "R (2574)", "Lecco", "Milano", "08:15", "Special (2574)", "Lecco", "Milano", "ATM: yes", "Recent",
            "On time", "Delayed", "Cancelled", "All origins", "Clear", app.getString(R.string.train_types_label), "Ad", "Ad", "Head", "Body", "Go",
            "Lecco", "Line S8", "08:10"), texts(view))

        val clicks = adapter.itemClicks.test()
        // Three taps give two values, schedule then station: the second tap on the station row
        // adds nothing.
        view.getChildAt(1).performClick()
        view.getChildAt(0).performClick()
        view.getChildAt(0).performClick()
        clicks.assertValues(schedule, station)
    }

    @Test
    fun trainStopMarkersDrawTheLineOnlyBetweenStops() {
        val single = list(listOf(TrainStop("A", "1", "08:00"))).second.getChildAt(0).findViewById<TimelineMarker>(R.id.line_marker)
        // A lone stop has both j and k false.
        assertFalse(single.j || single.k)
        val three = list(List(3) { TrainStop("A", "1", "08:00") }).second
        val markers = (0..2).map { three.getChildAt(it).findViewById<TimelineMarker>(R.id.line_marker) }
        // Among three stops the first has only k, the middle has both, and the last has only j.
        assertEquals(listOf(false to true, true to true, true to false), markers.map { it.j to it.k })
    }

    private fun push(vararg data: Pair<String, Any>): NotificationManager {
        val bundle = Bundle().apply { data.forEach { (key, value) -> if (value is String) putString(key, value) else putBoolean(key, value as Boolean) } }
        Robolectric.setupService(MessagingService::class.java).onMessageReceived(RemoteMessage(bundle))
        return app.getSystemService(NotificationManager::class.java)
    }

    @Test
    fun storeMessagePostsOneNotificationThatOpensTheStore() {
        // Two pushes are sent, with "TRUE" and then "true", and exactly one notification is
        // expected in the end.
        push("open_play_store" to "TRUE", "gcm.notification.title" to "New", "gcm.notification.body" to "Update")
        val manager = push("open_play_store" to "true", "gcm.notification.title" to "New", "gcm.notification.body" to "Update")
        // single() fails if there is no notification or more than one.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("catchup.catchup.news", notification.channelId)
        assertEquals("New", notification.extras.getString("android.title"))
        assertEquals("Update", notification.extras.getString("android.text"))
        // FLAG_AUTO_CANCEL makes a tap on the notification remove it.
        assertTrue(notification.flags and android.app.Notification.FLAG_AUTO_CANCEL != 0)
        assertEquals("https://play.google.com/store/apps/details?id=catchup.catchup",
            shadowOf(notification.contentIntent).savedIntent.dataString)
    }

    @Test
    fun otherMessagesPostNothing() {
        // None of these posts anything: "false", the flag only under a prefixed key, or a Boolean
        // true put with putBoolean instead of a string.
        push("open_play_store" to "false")
        push("from" to "true", "google.open_play_store" to "true", "gcm.notification.title" to "New")
        val manager = push("open_play_store" to true)
        assertEquals(0, shadowOf(manager).size())
    }
}
