/*
 * Tests the user-data storage and JSON parsing: that a write survives closing and reopening the
 * database file, that the history stream re-emits after changes and keeps one row per station,
 * that a pre-existing table with the wrong schema fails with Room's schema message, and that Moshi
 * reads stations through its generated adapter with its missing-field and null errors.
 */
package catchup

import android.database.sqlite.SQLiteDatabase
import catchup.catchup.database.StationDb
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class DataTest : RobolectricCase() {

    private fun database(name: String = "user.db") = userDataDatabase(app, name)

    @Test
    fun favoriteSurvivesReopening() {
        // The first database is closed before reopening, so the second read comes from the file,
        // not from an open connection.
        database().apply { getDao().insertFavorite(FavoriteDb(1700, 1)) }.close()
        database().getDao().getFavorites().test().assertValue(listOf(FavoriteDb(1700, 1)))
    }

    @Test
    fun stationVisitedTwiceIsListedOnceNewestFirst() {
        val dao = database().getDao()
        // Subscribed before any write: the first value is the empty table, each idle() delivers
        // one more list, and the two inserts before the first idle arrive together, giving three
        // values in all.
        val history = dao.getStations().test()
        dao.insertStation(StationEntity("1700", 1))
        dao.insertStation(StationEntity("1702", 2))
        idle()
        dao.insertStation(StationEntity("1700", 3))
        idle()
        history.assertValueCount(3)
        assertEquals(listOf(StationEntity("1700", 3), StationEntity("1702", 2)), history.values().last())
    }

    @Test
    fun wrongTableFailsWithTheSchemaMessage() {
        val file = app.getDatabasePath("bad.db").apply { parentFile!!.mkdirs() }
        // Creates favorites_ip with only an INTEGER id before Room opens the file, so Room's
        // schema check fails on first use.
        SQLiteDatabase.openOrCreateDatabase(file, null).apply { execSQL("CREATE TABLE favorites_ip (id INTEGER)") }.close()
        val error = assertThrows(IllegalStateException::class.java) { database("bad.db").getDao().getFavorites().blockingFirst() }
        assertTrue(error.message!!.contains("favorites_ip(catchup.catchup.database.FavoriteDb).\n Expected:"))
    }

    @Test
    fun moshiReadsStationsThroughTheGeneratedAdapter() {
        val adapter = Moshi.Builder().build().adapter(StationDb::class.java)
        assertTrue(adapter.toString().startsWith("GeneratedJsonAdapter(StationDb)"))
        // The unknown key "x" is ignored and a null coordinates field is accepted.
        assertEquals(StationDb("1", "A", null), adapter.fromJson("""{"id":"1","name":"A","coordinates":null,"x":2}"""))
        assertEquals("Required value 'name' missing at $",
            assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"id":"1"}""") }.message)
        assertEquals("Non-null value 'id' was null at $.id",
            assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"id":null}""") }.message)
    }
}
