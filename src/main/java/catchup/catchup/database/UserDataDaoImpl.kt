/*
 * Implements the user-data DAO by hand over a RoomDatabase: reads run raw SQL and map each cursor
 * row through query(), writes go through write() inside a transaction, and each list query is
 * wrapped in changes(table) so it runs again on subscription and after every invalidation of its
 * table. Favourites are read oldest first, history newest first. INSERT OR REPLACE on the id key
 * means a re-added or re-visited id keeps a single row carrying the newer timestamp.
 */
package catchup.catchup.database

import android.database.Cursor
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import catchup.FavoriteDb
import catchup.StationEntity
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable

/** The DAO over the favorites_ip and history_ip tables (id TEXT primary key, timestamp INTEGER). */
class UserDataDaoImpl(private val db: RoomDatabase) : UserDataDatabase.UserDataDao {

  /**
   * Deferred, so the query runs at each subscription rather than when findStation is called; no
   * matching row completes empty instead of erroring.
   */
  override fun findStation(id: String): Maybe<StationEntity> = Maybe.defer {
    val station = stations("SELECT id, timestamp FROM history_ip WHERE id = ?", arrayOf(id)).firstOrNull()
    if (station == null) Maybe.empty<StationEntity>() else Maybe.just(station)
  }

  override fun getFavorites(): Observable<List<FavoriteDb>> =
    changes("favorites_ip").map {
      // Each Unit from changes() re-runs this query; ids are stored as text and turned back into
      // Int here.
      query("SELECT id, timestamp FROM favorites_ip ORDER BY timestamp ASC", null) { c ->
        FavoriteDb(c.getString(0).toInt(), c.getLong(1))
      }
    }

  /**
   * With id as the primary key, re-adding a favourite replaces its row, so its new timestamp moves
   * it in the ascending order.
   */
  override fun insertFavorite(favorite: FavoriteDb) =
    write("INSERT OR REPLACE INTO favorites_ip (id, timestamp) VALUES (?, ?)", favorite.id.toString(), favorite.timestamp)

  override fun deleteFavorite(id: Int) = write("DELETE FROM favorites_ip WHERE id = ?", id.toString())

  override fun clearFavorites() = write("DELETE FROM favorites_ip")

  override fun getStations(): Observable<List<StationEntity>> =
    changes("history_ip").map {
      stations("SELECT id, timestamp FROM history_ip ORDER BY timestamp DESC", null)
    }

  override fun deleteStation(id: String) = write("DELETE FROM history_ip WHERE id = ?", id)

  override fun clearStations() = write("DELETE FROM history_ip")

  /**
   * Visiting "1700" at 1 and again at 3 leaves one row with timestamp 3, which the DESC query then
   * lists first.
   */
  override fun insertStation(station: StationEntity) =
    write("INSERT OR REPLACE INTO history_ip (id, timestamp) VALUES (?, ?)", station.id, station.timestamp)

  /** Emits on subscription and again each time Room's invalidation tracker reports [table] changed. */
  private fun changes(table: String): Observable<Unit> = Observable.create { emitter ->
    val observer = object : InvalidationTracker.Observer(table) {
      // Every reported change pushes a Unit, which makes the map in getFavorites or getStations
      // read a fresh list.
      override fun onInvalidated(tables: Set<String>) = emitter.onNext(Unit)
    }
    db.invalidationTracker.addObserver(observer)
    // Removing the observer on dispose keeps the tracker from holding on to an emitter nobody
    // listens to.
    emitter.setCancellable { db.invalidationTracker.removeObserver(observer) }
    // The observer is registered before this first emission, so a change between registration and
    // the initial read is not lost.
    emitter.onNext(Unit)
  }

  private fun stations(sql: String, args: Array<String>?): List<StationEntity> =
    query(sql, args) { c -> StationEntity(c.getString(0), c.getLong(1)) }

  /**
   * use closes the cursor even when the row mapper throws.
   */
  private fun <T> query(sql: String, args: Array<String>?, row: (Cursor) -> T): List<T> =
    db.query(sql, args).use { cursor ->
      val rows = ArrayList<T>()
      while (cursor.moveToNext()) rows.add(row(cursor))
      rows
    }

  /**
   * Writing through runInTransaction lets Room check its invalidation tracker when the transaction
   * ends, which is what wakes the observers of changes().
   */
  private fun write(sql: String, vararg args: Any) = db.runInTransaction { db.openHelper.writableDatabase.execSQL(sql, args) }
}
