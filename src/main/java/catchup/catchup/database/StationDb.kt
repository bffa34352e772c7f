package catchup.catchup.database

import catchup.JsonKey
import catchup.JsonSerializable

/**
 * Only coordinates may be null or absent; id and name are required.
 */
@JsonSerializable(generateAdapter = true)
data class StationDb(
    @JsonKey(name = "id")
    val id: String,

    @JsonKey(name = "name")
    val name: String,

    @JsonKey(name = "coordinates")
    val coordinates: String?
)
