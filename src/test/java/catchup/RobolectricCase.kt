/*
 * Base class for the Robolectric tests. Each test gets a fresh global state: RxJava hooks are set
 * before it and reset after it, together with Koin. Helpers open activities, read the intent an
 * activity started, and collect the texts a user sees.
 */
package catchup

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the app under Robolectric with its background work on the main looper, which the tests idle. */
@RunWith(RobolectricTestRunner::class)
abstract class RobolectricCase {
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Looked up in Koin's global context on every access, so it only resolves while Koin is
     * running, which ends in stop().
     */
    val repository get() = GlobalContext.get().get<StationRepository>()

    @Before
    fun onMainLooper() {
        RxJavaPlugins.setIoSchedulerHandler { AndroidSchedulers.mainThread() }
        RxJavaPlugins.setComputationSchedulerHandler { AndroidSchedulers.mainThread() }
    }

    @After
    fun stop() {
        RxJavaPlugins.reset()
        // Clears the global Koin context, so no definitions carry over into the next test.
        stopKoin()
    }

    /**
     * idleFor runs only the main-looper tasks due within the given time. With 0, delayed posts
     * such as a debounce stay queued until a later call passes enough millis.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * setup() takes the activity through create, start, resume and visible. The idle() after it
     * runs work posted during startup before the test reads any view. setClass changes the passed
     * intent in place.
     */
    inline fun <reified T : Activity> open(intent: Intent = Intent()): T =
        Robolectric.buildActivity(T::class.java, intent.setClass(app, T::class.java)).setup().get().also { idle() }

    /**
     * Returns the next intent the activity started and removes it from the shadow's queue, or null
     * when none is left.
     */
    fun started(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    /** The texts a user sees in a view and its children. */
    fun texts(view: View): List<String> = when {
        // A hidden view (INVISIBLE or GONE) contributes nothing, and none of its children are
        // visited.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        // Depth-first in child order, so the texts come out in on-screen order for a vertical
        // list.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
