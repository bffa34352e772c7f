/*
 * Converts StationDb to and from a JSON object with Moshi. It writes all three fields in a fixed
 * order and reads them in any order. Unknown names are skipped. id and name must be present and
 * non-null, while coordinates may be null or absent.
 */
package catchup.catchup.database

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StationDbJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StationDb>() {

  /**
   * selectName returns this list's index for a matched name (0 for id, 1 for name, 2 for
   * coordinates) or -1 for anything else.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "id",
    "name",
    "coordinates"
  )
  /**
   * Shared by id and name; a JSON null read through it comes back as null and is rejected in
   * fromJson.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
  private val coordinatesAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "coordinates")

  override fun toString(): String = "GeneratedJsonAdapter(StationDb)"

  override fun toJson(writer: JsonWriter, value: StationDb?) {
    if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("coordinates")
    coordinatesAdapter.toJson(writer, value.coordinates)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): StationDb {
    reader.beginObject()
    var id: String? = null
    var name: String? = null
    var coordinates: String? = null

    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null id fails at once, while a missing id fails only after the whole object is
          // read.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        2 -> {
          coordinates = coordinatesAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"id":"a","name":"b"} yields coordinates null, and an object without "name" throws
    // missingProperty.
    return StationDb(
      id = id ?: throw Util.missingProperty("id", "id", reader),
      name = name ?: throw Util.missingProperty("name", "name", reader),
      coordinates = coordinates
    )
  }
}
