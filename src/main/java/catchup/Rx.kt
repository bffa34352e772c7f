/*
 * Adapts RxJava 3 streams to the screens. ConsumerObserver is the subscriber they share: it
 * accepts any of three upstream kinds, forwards values to a Consumer, sends errors to the global
 * RxJava handler, and is disposed through a CompositeDisposable. A SearchView's query text, a 300
 * ms quiet-period debounce and a subscribeOn wrapper are Observables that can be chained, and
 * combineLatest joins several sources through a combiner. The scheduling extensions subscribe on
 * the io pool and deliver on the main thread, so consumers may touch views.
 */
package catchup

import androidx.appcompat.widget.SearchView
import io.reactivex.rxjava3.android.MainThreadDisposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

typealias SearchMergeFlow<R> = CombineLatestObservable<R>
typealias FlowObserver<T> = ConsumerObserver<T>
typealias SingleResultObserver<T> = ConsumerObserver<T>
typealias SearchResultObserver<T> = ConsumerObserver<T>

/**
 * Hands every item to [consumer]: subscribes as an Observer, a SingleObserver or a Reactive
 * Streams Subscriber (requesting everything), and disposing it cancels whichever upstream it has.
 */
class ConsumerObserver<T : Any>(private val consumer: Consumer<in T>) :
    Observer<T>, SingleObserver<T>, Subscriber<T>, Disposable {
    // Holds the first upstream, either a Disposable or a Subscription. It is swapped for DISPOSED
    // on dispose; null means not yet subscribed.
    private val upstream = AtomicReference<Any?>()

    override fun onSubscribe(d: Disposable) {
        // Only the first upstream is kept; a second one, or one arriving after dispose, is
        // disposed at once.
        if (!upstream.compareAndSet(null, d)) d.dispose()
    }

    override fun onSubscribe(s: Subscription) {
        // Requests Long.MAX_VALUE, which Reactive Streams treats as unbounded demand, so a
        // Flowable never waits for further requests.
        if (upstream.compareAndSet(null, s)) s.request(Long.MAX_VALUE) else s.cancel()
    }

    override fun onNext(t: T) {
        // Items arriving after dispose are dropped rather than passed on.
        if (!isDisposed) consumer.accept(t)
    }

    override fun onSuccess(t: T) = onNext(t)

    // No error reaches the consumer. RxJavaPlugins passes it to the global handler, or, with none
    // installed, to the thread's uncaught-exception handler.
    override fun onError(e: Throwable) = RxJavaPlugins.onError(e)

    override fun onComplete() = Unit

    override fun dispose() {
        // getAndSet makes dispose idempotent. Only the first call finds the real upstream and
        // cancels it; later calls find DISPOSED, which matches neither branch.
        when (val current = upstream.getAndSet(DISPOSED)) {
            is Disposable -> current.dispose()
            is Subscription -> current.cancel()
        }
    }

    override fun isDisposed() = upstream.get() === DISPOSED

    private companion object {
        val DISPOSED = Any()
    }
}

/** Emits [combiner] of the latest item of every source once each has emitted. */
class CombineLatestObservable<R : Any>(
    private val sources: Array<ObservableSource<*>>,
    private val combiner: Function<Array<Any>, R>,
    private val bufferSize: Int
) : Observable<R>() {
    /**
     * The cast is unchecked; the combiner receives the latest items in the order of sources.
     */
    @Suppress("UNCHECKED_CAST")
    override fun subscribeActual(observer: Observer<in R>) =
        combineLatestArray(sources as Array<ObservableSource<Any>>, combiner, bufferSize).subscribe(observer)
}

object RxFunctions {
    /** Passes the latest items of combineLatest on as they are. */
    open class ArrayCombiner : Function<Array<Any>, Array<Any>> {
        /**
         * Returns the array it receives unchanged.
         */
        override fun apply(latest: Array<Any>) = latest
    }
}

object StreamFunctions {
    class SearchMergeBuilder : RxFunctions.ArrayCombiner()
}

/** The text of a SearchView's query: the current one at once, then each change. */
class SearchQueryObservable(private val view: SearchView) : Observable<String>() {
    override fun subscribeActual(observer: Observer<in String>) {
        // Disposal clears the listener on the main thread, so a disposed subscription no longer
        // holds the view's callback.
        val disposable = object : MainThreadDisposable() {
            override fun onDispose() = view.setOnQueryTextListener(null)
        }
        // onSubscribe comes before any item, so the observer can dispose before the first
        // emission.
        observer.onSubscribe(disposable)
        view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submission to the SearchView's default handling.
            override fun onQueryTextSubmit(query: String) = false

            override fun onQueryTextChange(newText: String): Boolean {
                if (!disposable.isDisposed) observer.onNext(newText)
                return true
            }
        })
        // Emitted after the listener is set, so subscribers start with the text already in the
        // box.
        observer.onNext(view.query.toString())
    }
}

/** Subscribes to the search source on [scheduler]; [shared] lets subscribers share one. */
class SearchDebounceFlow<T : Any>(private val source: Observable<T>, private val scheduler: Scheduler) :
    Observable<T>() {
    /**
     * subscribeOn moves only the subscription onto scheduler; items still arrive on whatever
     * thread the source emits them.
     */
    override fun subscribeActual(observer: Observer<in T>) = source.subscribeOn(scheduler).subscribe(observer)

    /**
     * share keeps one upstream subscription while any subscriber remains and drops it when the
     * last one leaves.
     */
    fun shared(): Observable<T> = share()
}

/** Emits an item only after the source stayed quiet for [DEBOUNCE_MILLIS]. */
class TimedDebounceFlow<T : Any>(private val source: Observable<T>, private val scheduler: Scheduler) :
    Observable<T>() {
    /**
     * Each item restarts the timer. With items at 0, 100 and 250 ms and nothing after, only the
     * 250 ms item is emitted, at 550 ms. A completing source still flushes its pending item.
     */
    override fun subscribeActual(observer: Observer<in T>) =
        source.debounce(DEBOUNCE_MILLIS, TimeUnit.MILLISECONDS, scheduler).subscribe(observer)

    companion object {
        const val DEBOUNCE_MILLIS = 300L
    }
}

object MainThreadScheduler {
    fun get(): Scheduler = AndroidSchedulers.mainThread()
}

object BackgroundScheduler {
    val DEFAULT: Scheduler get() = Schedulers.computation()
}

/**
 * subscribeOn sets where the source starts. observeOn then hands every item and terminal event to
 * the main looper, so consumers may update views.
 */
fun <T : Any> Observable<T>.scheduleStream(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Observable<T>.scheduleFlow(): Observable<T> = scheduleStream()

fun <T : Any> Single<T>.scheduleSingle(): Single<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Flowable<T>.applySchedulers(): Flowable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
