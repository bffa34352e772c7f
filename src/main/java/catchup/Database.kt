package catchup

// The stored rows: a favourite and a station of the history.
data class FavoriteDb(val id: Int, val timestamp: Long)

data class StationEntity(val id: String, val timestamp: Long)
