package catchup.catchup.database

import android.database.Cursor
import catchup.FavoriteDb
import catchup.RoomDatabaseBase
import catchup.RxMaybe
import catchup.RxObservable
import catchup.StationEntity

/** The DAO over the favorites_ip and history_ip tables (id TEXT primary key, timestamp INTEGER). */
class UserDataDaoImpl(private val db: RoomDatabaseBase) : UserDataDatabase.UserDataDao {

  override fun findStation(id: String): RxMaybe<StationEntity> = RxMaybe.defer {
    val station = stations("SELECT id, timestamp FROM history_ip WHERE id = ?", arrayOf(id)).firstOrNull()
    if (station == null) RxMaybe.empty<StationEntity>() else RxMaybe.just(station)
  }

  override fun getFavorites(): RxObservable<List<FavoriteDb>> =
    db.invalidationTracker.observe("favorites_ip").map {
      query("SELECT id, timestamp FROM favorites_ip ORDER BY timestamp ASC", null) { c ->
        FavoriteDb(c.getString(0).toInt(), c.getLong(1))
      }
    }

  override fun insertFavorite(favorite: FavoriteDb) =
    write("INSERT OR REPLACE INTO favorites_ip (id, timestamp) VALUES (?, ?)", favorite.id.toString(), favorite.timestamp)

  override fun deleteFavorite(id: Int) = write("DELETE FROM favorites_ip WHERE id = ?", id.toString())

  override fun clearFavorites() = write("DELETE FROM favorites_ip")

  override fun getStations(): RxObservable<List<StationEntity>> =
    db.invalidationTracker.observe("history_ip").map {
      stations("SELECT id, timestamp FROM history_ip ORDER BY timestamp DESC", null)
    }

  override fun deleteStation(id: String) = write("DELETE FROM history_ip WHERE id = ?", id)

  override fun clearStations() = write("DELETE FROM history_ip")

  override fun insertStation(station: StationEntity) =
    write("INSERT OR REPLACE INTO history_ip (id, timestamp) VALUES (?, ?)", station.id, station.timestamp)

  private fun stations(sql: String, args: Array<String>?): List<StationEntity> =
    query(sql, args) { c -> StationEntity(c.getString(0), c.getLong(1)) }

  private fun <T> query(sql: String, args: Array<String>?, row: (Cursor) -> T): List<T> =
    db.database.query(sql, args).use { cursor ->
      val rows = ArrayList<T>()
      while (cursor.moveToNext()) rows.add(row(cursor))
      rows
    }

  private fun write(sql: String, vararg args: Any) = db.runInTransaction { db.database.execSQL(sql, args) }
}
