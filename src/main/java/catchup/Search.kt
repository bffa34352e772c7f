package catchup

import android.content.Context
import catchup.catchup.ui.search.SearchActivity
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import java.text.Collator

/** Orders the stations by name, as the user's language sorts. */
class SearchQueryFilter(private val context: Context) : Function<List<Station>, List<Station>> {
    override fun apply(stations: List<Station>): List<Station> {
        val collator = Collator.getInstance(context.resources.configuration.locales[0])
        return stations.sortedWith(compareBy(collator) { it.name })
    }
}

/** From the latest [stations, query], the stations whose name holds the query, in any case. */
class SearchResultMapper(private val context: Context) : Function<Array<Any>, List<Any>> {
    override fun apply(latest: Array<Any>): List<Any> {
        val locale = context.resources.configuration.locales[0]
        val query = (latest[1] as String).lowercase(locale)
        return (latest[0] as List<*>).filterIsInstance<Station>().filter { it.name.lowercase(locale).contains(query) }
    }
}

class SearchResultHandler(private val activity: SearchActivity) : Consumer<List<Any>> {
    override fun accept(results: List<Any>) = activity.adapter.setItems(results)
}
