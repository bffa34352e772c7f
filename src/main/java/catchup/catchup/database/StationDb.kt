/*
 * A Moshi JSON model for a station, with a required id and name and nullable coordinates.
 */
package catchup.catchup.database

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StationDb(
    @Json(name = "id")
    val id: String,

    @Json(name = "name")
    val name: String,

    @Json(name = "coordinates")
    val coordinates: String?
)
