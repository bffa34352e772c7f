package catchup

import androidx.annotation.StringRes
import catchup.catchup.R

/** A station as the lists show it; distance and angle are set only by the nearby list. */
data class Station(
    val id: String,
    val name: String,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val favorite: Boolean = false,
    var distance: String? = null,
    var angle: Float? = null
)

enum class ScheduleType { DEPARTURE, ARRIVAL }

enum class TrainCategory(@StringRes val stringResShort: Int) {
    REGIONAL(R.string.category_regional),
    REGIONAL_EXPRESS(R.string.category_regional_express),
    INTERCITY(R.string.category_intercity),
    HIGH_SPEED(R.string.category_high_speed),
    OTHERS(R.string.special)
}

enum class DelayStatus { ON_TIME, DELAYED, SUPPRESSED }

/** One train at a station: [time] is "HH:MM" at that station, [delay] in minutes. */
data class Schedule(
    val type: ScheduleType,
    val time: String,
    val category: TrainCategory,
    val number: String,
    val name: String,
    val origin: String,
    val destination: String,
    val delay: Int,
    val delayStatus: DelayStatus
)

enum class InfoType { ALERTS, SCHEDULE_INFO, ATM, CAR_PARKING, CAF, OBLITERATOR }

data class InfoList(val type: InfoType, val title: String, val value: String)

data class Section(val title: String)

object ColorsIndicators

enum class SpinnerKind { DESTINATION, ORIGIN }

/** The filter row: [items] to choose from, [selected] the chosen one or null. */
data class SpinnerFilter(val kind: SpinnerKind, val items: List<String>, val selected: String? = null)

object TrainTypesLabel

object NativeAdPlaceholder

data class TrainStop(val name: String, val line: String, val hour: String)
