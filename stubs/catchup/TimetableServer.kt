// Stand-in for the schedule server behind TransitProvider: answers from the timetable in
// timetable.json (trains with number, category, name, delay and stops [station id, name, time]).
package catchup

import org.json.JSONArray

class TimetableServer {
    private val trains by lazy {
        JSONArray(TimetableServer::class.java.getResourceAsStream("timetable.json")!!.bufferedReader().use { it.readText() })
    }

    /** The trains leaving (departures) or reaching (arrivals) the station, by their time there. */
    fun schedules(stationId: String, type: ScheduleType): List<Schedule> {
        val result = mutableListOf<Schedule>()
        for (i in 0 until trains.length()) {
            val train = trains.getJSONObject(i)
            val stops = train.getJSONArray("stops")
            val last = stops.length() - 1
            // A train leaves from every stop but its last and arrives at every stop but its first.
            val skipped = if (type == ScheduleType.DEPARTURE) last else 0
            for (s in 0..last) {
                val stop = stops.getJSONArray(s)
                if (stop.getString(0) != stationId || s == skipped) continue
                val delay = train.optInt("delay")
                result += Schedule(
                    type, stop.getString(2), TrainCategory.valueOf(train.getString("category")),
                    train.getString("number"), train.optString("name"),
                    stops.getJSONArray(0).getString(1), stops.getJSONArray(last).getString(1), delay,
                    when {
                        train.optBoolean("suppressed") -> DelayStatus.SUPPRESSED
                        delay > 0 -> DelayStatus.DELAYED
                        else -> DelayStatus.ON_TIME
                    }
                )
            }
        }
        return result.sortedBy { it.time }
    }
}
