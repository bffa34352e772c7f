package catchup

import catchup.catchup.database.StationDb
import catchup.catchup.database.UserDataDatabase
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/**
 * The bundled stations joined with the user's favourites and history. The screens also ask for it
 * as StopsRepository, UserDataService and StationViewModel.
 */
class StationRepository(startup: AppStartupService, private val dao: UserDataDatabase.UserDataDao) {
    private val byId: Map<String, Station> = startup.stations.map(::toStation).associateBy { it.id }

    /** All stations with their favourite flag, again after each change of the favourites. */
    fun stations(): Observable<List<Station>> = dao.getFavorites().map { favorites ->
        val ids = favorites.map { it.id.toString() }.toSet()
        byId.values.map { it.copy(favorite = it.id in ids) }
    }

    fun getStation(id: String): Station = byId.getValue(id)

    /** Records a visit: the station moves to the top of the recent stops. */
    fun selectStation(id: String) = dao.insertStation(StationEntity(id, System.currentTimeMillis()))

    fun isFavorite(id: String): Single<Boolean> =
        dao.getFavorites().firstOrError().map { favorites -> favorites.any { it.id == id.toInt() } }

    /** Adds or removes the favourite and gives its new state. */
    fun toggleFavorite(id: String): Single<Boolean> = isFavorite(id).map { favorite ->
        if (favorite) dao.deleteFavorite(id.toInt())
        else dao.insertFavorite(FavoriteDb(id.toInt(), System.currentTimeMillis()))
        !favorite
    }

    /** Favourite stations in the order they were added. */
    fun getFavoriteStops(): Observable<List<Station>> = dao.getFavorites().map { favorites ->
        favorites.mapNotNull { byId[it.id.toString()]?.copy(favorite = true) }
    }

    /** Visited stations, newest first. */
    fun getRecentStops(): Observable<List<Station>> = dao.getStations().map { history ->
        history.mapNotNull { byId[it.id] }
    }

    fun observeFavorites(): Flowable<List<Station>> = getFavoriteStops().toFlowable(BackpressureStrategy.LATEST)

    fun observeHistory(): Flowable<List<Station>> = getRecentStops().toFlowable(BackpressureStrategy.LATEST)

    /** Coordinates come as "lat,lng". */
    private fun toStation(db: StationDb): Station {
        val coordinates = db.coordinates?.split(",")?.map { it.trim().toDouble() }
        return Station(db.id, db.name, coordinates?.get(0), coordinates?.get(1))
    }
}

typealias StopsRepository = StationRepository
typealias UserDataService = StationRepository
typealias StationViewModel = StationRepository
