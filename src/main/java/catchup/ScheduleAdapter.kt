/*
 * Binds a mixed list of stations, arrival and departure schedules, info rows, section headers,
 * filter spinners, ads and train stops to a RecyclerView. getItemViewType maps each item's class
 * to an int view type. onCreateViewHolder inflates the layout for that int, and onBindViewHolder
 * fills the holder by checking its class and casting the item at the same position, so the three
 * mappings must stay in step. Clicks and spinner choices leave the adapter through itemClicks,
 * either as the item itself or as a changed SpinnerFilter copy. The public ready flag is read by
 * every ClickListener, and setItems replaces the whole list and redraws every row.
 */
package catchup

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import catchup.catchup.R

import com.google.android.gms.ads.formats.UnifiedNativeAd

import io.reactivex.processors.PublishProcessor

class ScheduleAdapter(list: List<Any>, private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Private snapshot of the list passed in, so later changes to the caller's list don't reach
     * the adapter until setItems is called.
     */
    private var items: List<Any> = list.toList()
    /**
     * Carries a clicked Station or Schedule, the SpinnerFilter row whose clear button was pressed,
     * or a SpinnerFilter copy holding a new selection from SpinnerItemListener.
     */
    val itemClicks: PublishProcessor<Any> = PublishProcessor.create()
    val itemLongClicks: PublishProcessor<Any> = PublishProcessor.create()
    /**
     * Starts true. ClickListener checks it before every click and clears it after a station click,
     * so outside code must set it back or all ClickListener clicks stay ignored.
     */
    var ready = true

    /**
     * View type ids. Each must be unique and appear in both getItemViewType and
     * onCreateViewHolder, whose else branches throw for any other value.
     */
    private val STATION = 0
    private val SCHEDULE_ARRIVALS = 1
    private val SCHEDULE_DEPARTURES = 2
    private val INFO = 3
    private val SECTION = 4
    private val COLORS_INDICATORS = 5
    private val SPINNER = 6
    private val TRAIN_TYPES_LABEL = 7
    private val NATIVE_AD_PLACEHOLDER = 8
    private val NATIVE_AD = 9
    private val TRAIN_STOP = 10

    override fun getItemCount() = items.size

    /**
     * Picks the id by the item's runtime class. Schedules split by direction into two ids because
     * arrivals and departures inflate different layouts. An item of any unlisted class throws a
     * Throwable here, before a holder is made.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is Station -> STATION
        is Schedule -> when ((items[position] as Schedule).type) {
            ScheduleType.ARRIVAL -> SCHEDULE_ARRIVALS
            ScheduleType.DEPARTURE -> SCHEDULE_DEPARTURES
        }
        is InfoList -> INFO
        is Section -> SECTION
        is ColorsIndicators -> COLORS_INDICATORS
        is SpinnerFilter -> SPINNER
        is TrainTypesLabel -> TRAIN_TYPES_LABEL
        is NativeAdPlaceholder -> NATIVE_AD_PLACEHOLDER
        is UnifiedNativeAd -> NATIVE_AD
        is TrainStop -> TRAIN_STOP
        else -> throw Throwable("Incorrect item view type")
    }

    /**
     * Inflates against the parent without attaching to it, because RecyclerView adds the view
     * itself. The holder class chosen here decides which branch of onBindViewHolder runs.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        STATION ->
            StationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_station, parent, false))
        SCHEDULE_ARRIVALS ->
            ScheduleArrivalsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_schedule_arrivals, parent, false))
        SCHEDULE_DEPARTURES ->
            ScheduleDeparturesViewHolder(LayoutInflater.from(context).inflate(R.layout.item_schedule_departures, parent, false))
        INFO ->
            InfoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_info, parent, false))
        SECTION ->
            SectionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_section, parent, false))
        COLORS_INDICATORS ->
            ColorsIndicatorsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_colors_indicators, parent, false))
        SPINNER ->
            SpinnerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_spinner, parent, false))
        TRAIN_TYPES_LABEL ->
            TrainTypesLabelViewHolder(LayoutInflater.from(context).inflate(R.layout.item_train_types_label, parent, false))
        NATIVE_AD_PLACEHOLDER ->
            NativeAdPlaceholderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_native_ad_placeholder, parent, false))
        NATIVE_AD ->
            NativeAdViewHolder(LayoutInflater.from(context).inflate(R.layout.item_native_ad, parent, false))
        TRAIN_STOP ->
            TrainStopViewHolder(LayoutInflater.from(context).inflate(R.layout.item_train_stop, parent, false))
        else -> throw Throwable("Incorrect item view type")
    }

    /**
     * Branches on the holder class and casts the item at the same position to the type
     * getItemViewType paired with that holder. ColorsIndicatorsViewHolder matches no branch, so
     * its layout shows as inflated.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is StationViewHolder) {
            val station = items[position] as Station
            holder.binding.station.text = station.name
            // Favorites get a star tinted with the accent color; other stations get a train icon
            // in gray.
            holder.binding.icon.setImageDrawable(context.getDrawable(if (station.favorite) R.drawable.ic_star else R.drawable.ic_train))
            holder.binding.icon.drawable.setTint(ContextCompat.getColor(context, if (station.favorite) R.color.colorAccent else R.color.gray))
            // Distance shows only when both distance and angle are set. The else branch hides the
            // container again, because a recycled holder may still show another station's values.
            if (station.distance != null && station.angle != null) {
                holder.binding.distance.text = station.distance
                holder.binding.angleImage.rotation = station.angle!!
                holder.binding.distanceContainer.visibility = View.VISIBLE
            } else
                holder.binding.distanceContainer.visibility = View.GONE
        }
        else if (holder is ScheduleViewHolder) {
            val schedule = items[position] as Schedule
            // A time such as "08:15:00" splits into three parts and only the first two are used,
            // so the time must contain at least one colon.
            val hour = schedule.time.split(":")
            // The label is a bold part followed by a plain " (number)". The bold part is the short
            // category name for known categories, the special label for an unnamed train, or the
            // train's own name. INCLUSIVE_EXCLUSIVE keeps the appended number outside the bold
            // span.
            val trainType = if (schedule.category != TrainCategory.OTHERS) {
                SpannableStringBuilder().apply {
                    val start = length
                    append(context.getString(schedule.category.stringResShort))
                    setSpan(StyleSpan(Typeface.BOLD), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }.append(" (${schedule.number})")
            } else when (schedule.name.isEmpty()) {
                true -> SpannableStringBuilder().apply {
                    val start = length
                    append(context.getString(R.string.special))
                    setSpan(StyleSpan(Typeface.BOLD), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }.append(" (${schedule.number})")
                false -> SpannableStringBuilder().apply {
                    val start = length
                    append(schedule.name)
                    setSpan(StyleSpan(Typeface.BOLD), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }.append(" (${schedule.number})")
            }

            // Delayed trains show the delay after the time; for example, "08:15" with delay 5
            // gives "08:15 +5". Other statuses show only the time.
            holder.hourView.text =
                    if (schedule.delayStatus == DelayStatus.DELAYED)
                        "${hour[0]}:${hour[1]}\u0020+${schedule.delay}"
                    else
                        "${hour[0]}:${hour[1]}"

            holder.originView.text = schedule.origin
            holder.destinationView.text = schedule.destination
            holder.trainTypeView.text = trainType
            // Picks the bar drawable by delay status. The when is used as a value without else, so
            // it must cover every DelayStatus.
            holder.delayView.setBackgroundResource(when(schedule.delayStatus){
                DelayStatus.ON_TIME -> R.drawable.schedule_indicator_bar_on_time
                DelayStatus.DELAYED -> R.drawable.schedule_indicator_bar_delayed
                DelayStatus.SUPPRESSED -> R.drawable.schedule_indicator_bar_suppressed
            })
        }
        else if (holder is InfoViewHolder) {
            val info = items[position] as InfoList
            // One icon per info type. With no else branch, any new InfoType must add a drawable
            // here.
            holder.binding.icon.setImageDrawable(context.getDrawable(when(info.type) {
                InfoType.ALERTS -> R.drawable.ic_place
                InfoType.SCHEDULE_INFO -> R.drawable.ic_schedule
                InfoType.ATM -> R.drawable.ic_local_atm
                InfoType.CAR_PARKING -> R.drawable.ic_local_parking
                InfoType.CAF -> R.drawable.ic_receipt
                InfoType.OBLITERATOR -> R.drawable.ic_print_black
            }))
            holder.binding.icon.drawable.setTint(ContextCompat.getColor(context, R.color.gray))
            // Builds "title: value" with only the value bold and 1.1 times larger, since both
            // spans start after the colon and space.
            holder.binding.info.text = SpannableStringBuilder().append(info.title).append(": ").apply {
                val start = length
                append(info.value)
                setSpan(RelativeSizeSpan(1.1f), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                setSpan(StyleSpan(Typeface.BOLD), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        else if (holder is SectionViewHolder) {
            val section = items[position] as Section
            holder.binding.section.text = section.title
        }
        else if (holder is SpinnerViewHolder) {
            val spinner = items[position] as SpinnerFilter
            // With a selection, the list holds only the filter's items and the chosen one is
            // selected. Without one, a header string for the spinner kind goes first and shifts
            // every item down by one, which SpinnerItemListener undoes.
            when(spinner.selected != null) {
                true -> {
                    val spinnerItems = spinner.items.toList()
                    holder.binding.spinner.attachDataSource(spinnerItems)
                    holder.binding.spinner.selectedIndex = spinnerItems.indexOf(spinner.selected)
                }
                false -> holder.binding.spinner.attachDataSource(
                        listOf(when(spinner.kind) {
                            SpinnerKind.DESTINATION -> context.getString(R.string.destinations)
                            SpinnerKind.ORIGIN -> context.getString(R.string.origins)
                        }) + spinner.items.toList())
            }
            // Sets a new listener on each bind. It holds the holder, not a position, so it reads
            // the item at the holder's current position.
            holder.binding.spinner.setOnSpinnerItemSelectedListener(SpinnerItemListener(holder))
        }
        else if (holder is NativeAdViewHolder) {
            holder.bind(items[position] as UnifiedNativeAd)
        }
        else if (holder is TrainStopViewHolder) {
            val item = items[position] as TrainStop

            // 1: first stop, 2: last stop, 3: single stop, 0: any other stop
            val type = when {
                // The single-stop case is checked first, because position 0 would otherwise match
                // it. With 5 stops, position 0 gives 1, position 4 gives 2 and position 2 gives 0.
                // The count covers all adapter items, so this holds for a list made only of stops.
                itemCount == 1 -> 3
                position == 0 -> 1
                position == itemCount - 1 -> 2
                else -> 0
            }

            // j and k switch the line above and below the marker
            when(type) {
                1 -> {
                    holder.binding.lineMarker.j = false
                    holder.binding.lineMarker.b()
                    holder.binding.lineMarker.k = true
                    holder.binding.lineMarker.b()
                }
                2 -> {
                    holder.binding.lineMarker.j = true
                    holder.binding.lineMarker.b()
                    holder.binding.lineMarker.k = false
                    holder.binding.lineMarker.b()
                }
                3 -> {
                    holder.binding.lineMarker.j = false
                    holder.binding.lineMarker.b()
                    holder.binding.lineMarker.k = false
                    holder.binding.lineMarker.b()
                }
                else -> {
                    holder.binding.lineMarker.j = true
                    holder.binding.lineMarker.b()
                    holder.binding.lineMarker.k = true
                    holder.binding.lineMarker.b()
                }
            }

            holder.binding.lineMarker.b()

            holder.binding.stationStop.text = item.name
            // Fills the line template from resources with item.line through String.format.
            holder.binding.line.text = String.format(context.getString(R.string.line), item.line)
            holder.binding.hour.text = item.hour
        }
    }

    /**
     * Copies the new list and redraws all rows without a per-item diff. Positions read later by
     * listeners then index into the new list.
     */
    fun setItems(items: List<Any>) {
        this.items = items.toList()
        notifyDataSetChanged()
    }

    inner class StationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = ItemStationBinding.bind(view)

        init {
            // Kind 2 marks a station click, the only kind that clears ready.
            view.setOnClickListener(ClickListener(2, this))
        }
    }

    /**
     * Shared base, so onBindViewHolder fills both arrivals and departures through one branch. Each
     * subclass maps the abstract views onto its own layout binding. Clicks use kind 0, which sends
     * the Schedule without touching ready.
     */
    inner abstract class ScheduleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            view.setOnClickListener(ClickListener(0, this))
        }

        abstract val hourView: TextView
        abstract val originView: TextView
        abstract val destinationView: TextView
        abstract val trainTypeView: TextView
        abstract val delayView: View

    }

    inner class ScheduleArrivalsViewHolder(view: View) : ScheduleViewHolder(view) {
        val binding = ItemScheduleArrivalsBinding.bind(view)
        override val hourView = binding.hour
        override val originView = binding.origin
        override val destinationView = binding.destination
        override val trainTypeView = binding.trainType
        override val delayView = binding.delay
    }

    inner class ScheduleDeparturesViewHolder(view: View) : ScheduleViewHolder(view) {
        val binding = ItemScheduleDeparturesBinding.bind(view)
        override val hourView = binding.hour
        override val originView = binding.origin
        override val destinationView = binding.destination
        override val trainTypeView = binding.trainType
        override val delayView = binding.delay
    }

    inner class InfoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = ItemInfoBinding.bind(view)
    }

    inner class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = ItemSectionBinding.bind(view)
    }

    inner class ColorsIndicatorsViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class SpinnerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = ItemSpinnerBinding.bind(view)

        init {
            // The clear button starts disabled, and only SpinnerItemListener enables it, after a
            // real choice. Its click sends this row's SpinnerFilter unchanged with kind 1.
            binding.clearBtn.isEnabled = false
            binding.clearBtn.setOnClickListener(ClickListener(1, this))
        }
    }

    inner class TrainStopViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = ItemTrainStopBinding.bind(view)
    }

    /**
     * Sends the clicked row's item on itemClicks while ready. A station click opens another screen,
     * so it also clears ready until the screen that shows this list resumes and sets it again.
     */
    inner class ClickListener(private val kind: Int, private val holder: RecyclerView.ViewHolder) : View.OnClickListener {
        override fun onClick(view: View) {
            // adapterPosition is NO_POSITION while the row is being removed or the list redrawn.
            // Such clicks are dropped instead of indexing items.
            val position = holder.adapterPosition
            if (!ready || position == RecyclerView.NO_POSITION) return
            if (kind == 2) ready = false
            itemClicks.onNext(items[position])
        }
    }

    /**
     * A choice in the filter row sends a copy of its SpinnerFilter with the chosen item on itemClicks
     * and enables the clear button; the header and the item already chosen send nothing.
     */
    inner class SpinnerItemListener(private val holder: SpinnerViewHolder) : FilterSpinner.OnSpinnerItemSelectedListener {
        override fun onItemSelected(spinner: FilterSpinner, position: Int) {
            // Looks up the filter by the holder's current position, not the one it had at bind
            // time.
            val filter = items[holder.adapterPosition] as SpinnerFilter
            // Without a selection, position 0 is the header, so 1 is subtracted. With items [A,
            // B], position 2 gives B, while position 0 gives index -1, which getOrNull turns into
            // null.
            val selected = filter.items.getOrNull(if (filter.selected == null) position - 1 else position)
            if (selected == null || selected == filter.selected) return
            holder.binding.clearBtn.isEnabled = true
            // Sends a copy, leaving the filter stored in items unchanged.
            itemClicks.onNext(filter.copy(selected = selected))
        }
    }

}
