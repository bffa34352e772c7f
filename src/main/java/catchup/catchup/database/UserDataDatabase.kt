package catchup.catchup.database

import catchup.FavoriteDb
import catchup.RoomDatabaseBase
import catchup.RxMaybe
import catchup.RxObservable
import catchup.StationEntity

abstract class UserDataDatabase : RoomDatabaseBase() {

  abstract fun getDao(): UserDataDao

  /**
   * Stations are keyed by a String id, favorites by an Int id.
   */
  interface UserDataDao {
    fun findStation(id: String): RxMaybe<StationEntity>

    /**
     * Stations and favorites are each read back as a whole list per emission.
     */
    fun getFavorites(): RxObservable<List<FavoriteDb>>

    fun insertFavorite(favorite: FavoriteDb)

    fun deleteFavorite(id: Int)

    fun clearFavorites()

    fun getStations(): RxObservable<List<StationEntity>>

    fun deleteStation(id: String)

    fun clearStations()

    fun insertStation(station: StationEntity)
  }
}
