/*
 * Declares a Room database whose single DAO reads and writes stored stations and favorites. Reads
 * return RxJava types, a Maybe for one station looked up by id and Observables for whole lists,
 * while writes are plain calls.
 */
package catchup.catchup.database

import androidx.room.RoomDatabase
import catchup.FavoriteDb
import catchup.StationEntity
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable

abstract class UserDataDatabase : RoomDatabase() {

  abstract fun getDao(): UserDataDao

  interface UserDataDao {
    fun findStation(id: String): Maybe<StationEntity>

    fun getFavorites(): Observable<List<FavoriteDb>>

    fun insertFavorite(favorite: FavoriteDb)

    fun deleteFavorite(id: Int)

    fun clearFavorites()

    fun getStations(): Observable<List<StationEntity>>

    fun deleteStation(id: String)

    fun clearStations()

    fun insertStation(station: StationEntity)
  }
}
