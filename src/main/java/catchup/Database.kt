package catchup

// Names the database code uses for the Room stand-in, RxJava 3 and the stored rows.
typealias RoomDatabaseBase = gl1
typealias RxMaybe<T> = io.reactivex.rxjava3.core.Maybe<T>
typealias RxObservable<T> = io.reactivex.rxjava3.core.Observable<T>

data class FavoriteDb(val id: Int, val timestamp: Long)

data class StationEntity(val id: String, val timestamp: Long)
