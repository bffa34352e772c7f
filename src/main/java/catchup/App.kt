package catchup

import android.content.ComponentCallbacks
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.room.Room
import catchup.catchup.R
import catchup.catchup.database.StationDb
import catchup.catchup.database.UserDataDatabase
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.dsl.module
import org.koin.android.ext.android.getKoin as koinOf

object AppModules {
    val modules = listOf(module {
        single { Moshi.Builder().build() }
        single { AppStartupService(androidContext(), get()) }
        single { userDataDatabase(androidContext(), "user_data.db") }
        single { get<UserDataDatabase>().getDao() }
        single { StationRepository(get(), get()) }
        single { Preferences(androidContext()) }
        single { ConnectivityService(androidContext()) }
        single { TransitProvider(TimetableServer()) }
    })
}

/**
 * The screens read and record stations on the main thread, and Room's invalidation tracker reports
 * changes there too, so observers of the stored data may touch views.
 */
fun userDataDatabase(context: Context, name: String): UserDataDatabase =
    Room.databaseBuilder(context, UserDataDatabase::class.java, name)
        .allowMainThreadQueries()
        .setQueryExecutor(ContextCompat.getMainExecutor(context))
        .build()

/** Created at launch: reads the station list that ships with the app. */
class AppStartupService(context: Context, moshi: Moshi) {
    val stations: List<StationDb> = moshi
        .adapter<List<StationDb>>(Types.newParameterizedType(List::class.java, StationDb::class.java))
        .fromJson(context.resources.openRawResource(R.raw.stations).bufferedReader().use { it.readText() })!!
}

/** The toast settings, and the toasts the screens show with them. */
object UiUtils {
    var currentTypeface: Typeface = Typeface.DEFAULT
    var textSize = 16
    var tintIcon = true
    /** When false, a new toast cancels the one still showing instead of waiting behind it. */
    var allowQueue = true
    private var lastToast: Toast? = null

    fun showToast(context: Context, text: CharSequence): Toast {
        if (!allowQueue) lastToast?.cancel()
        val view = TextView(context).apply {
            this.text = text
            typeface = currentTypeface
            textSize = UiUtils.textSize.toFloat()
            setTextColor(Color.WHITE)
            setBackgroundColor(0xE0323232.toInt())
            setPadding(32, 16, 32, 16)
        }
        @Suppress("DEPRECATION")
        return Toast(context).also {
            it.view = view
            it.duration = Toast.LENGTH_SHORT
            lastToast = it
        }
    }

    fun create(context: Context, text: CharSequence) = showToast(context, text)
}

typealias ToastFactory = UiUtils

fun ComponentCallbacks.getKoin(): Koin = koinOf()

object KoinScopes {
    fun forComponent(owner: ComponentCallbacks): Koin = owner.getKoin()
}

/** The app's settings, in the default shared preferences. */
class Preferences(context: Context) {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    val showSuppressed: Boolean
        get() = prefs.getBoolean(SHOW_SUPPRESSED, true)

    /** Emits the key of each preference that changes while subscribed. */
    fun updates(): Observable<String> = Observable.create { emitter ->
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> if (key != null) emitter.onNext(key) }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        emitter.setCancellable { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    companion object {
        const val SHOW_SUPPRESSED = "show_suppressed"
    }
}

class ConnectivityService(private val context: Context) {
    /** Whether a network is connected, read when subscribed. */
    fun observe(): Observable<Boolean> = Observable.fromCallable {
        context.getSystemService(ConnectivityManager::class.java).activeNetwork != null
    }
}

/** Asks the schedule server for a station's departures or arrivals. */
class TransitProvider(private val server: TimetableServer) {
    fun schedules(stationId: String, type: ScheduleType): Single<List<Schedule>> =
        Single.fromCallable { server.schedules(stationId, type) }
}
