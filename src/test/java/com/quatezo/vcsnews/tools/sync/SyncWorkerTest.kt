/*
 * Feeds SyncWorker a JSON file named by the firestore.data system property and checks what lands
 * in each ObjectBox box. The data wraps dates, references and subcollections in __timestamp,
 * __reference and __collections objects. One test checks the mapping: retire types, area calendars
 * and towns, containers grouped under area names, depot hours and links, and dictionary tags. It
 * also checks that an area's active flag survives while its name is replaced. The other test
 * checks that an area with no container document still syncs, and that an absent file fails the
 * work and leaves the store untouched.
 */
package com.quatezo.vcsnews.tools.sync

import androidx.work.WorkInfo
import com.quatezo.vcsnews.Host
import com.quatezo.vcsnews.data.Area
import com.quatezo.vcsnews.data.DictionaryItem
import com.quatezo.vcsnews.data.ObjectBox
import com.quatezo.vcsnews.data.RetireItem
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class SyncWorkerTest {

    /**
     * r-odd's unknown type, the shared depot's -1 area key and its blank Thursday hours are the
     * edge cases that the assertions below rely on.
     */
    private val data = """
    {
      "retires": {
        "r-paper": {"freq": 1, "time": 6, "type": "car"},
        "r-glass": {"freq": 2, "time": 7, "type": "vet", "startDate": {"__timestamp": "2026-03-02T12:00:00Z"}},
        "r-odd": {"freq": 1, "time": 20, "type": "xyz"}
      },
      "areas": {
        "a-darfo": {"name": "Darfo Nord", "towns": ["Zone", "Angolo"],
                    "calendar": {"mon": [{"__reference": "retires/r-paper"}], "sat": [{"__reference": "retires/r-glass"}]}},
        "a-pian": {"name": "Piancogno", "calendar": {"wed": [{"__reference": "retires/r-odd"}]}}
      },
      "trash containers": {
        "Darfo Boario Terme": {"__collections": {"Verde": {"c1": {"address": "Via Roma 1", "latitude": 45.1, "longitude": 10.1}}}},
        "Piancogno": {"__collections": {"Verde": {}}}
      },
      "depots": {
        "d-own": {"name": "Darfo depot", "address": "Via A", "latitude": 45.2, "longitude": 10.2, "idAreas": {"a-darfo": true},
                  "openingHours": {"6SUN": "7", "4FRY": "5", "1TUE": "2", "3THU": "4", "5SAT": "6", "0MON": "1", "2WED": "3"}},
        "d-shared": {"name": "Shared depot", "address": "Via B", "latitude": 45.3, "longitude": 10.3, "idAreas": {"-1": true},
                     "openingHours": {"1TUE": "9-12", "3THU": " "}}
      },
      "dictionary": {
        "w1": {"name": "Giornale", "description": "Nella carta", "tagID": 3},
        "w2": {"name": "Pila", "tagID": 5}
      }
    }
    """

    @Before
    fun setUp() = Host.start()

    @After
    fun tearDown() = Host.stop()

    /** json: the data file's text; null: a data file that isn't there. */
    private fun sync(json: String?): WorkInfo {
        // For a null json, the new temp file is deleted again, so the property points at a path
        // with no file.
        val file = File.createTempFile("firestore", ".json").apply { if (json == null) delete() else writeText(json) }
        // The worker is expected to read its data from this path.
        System.setProperty("firestore.data", file.path)
        SyncWorker.startSync(Host.app)
        // Waits on the unique work's own state, so the returned info describes the finished run.
        Host.waitFor { Host.uniqueWork(SyncWorker.SYNC_TAG).single().state.isFinished }
        return Host.uniqueWork(SyncWorker.SYNC_TAG).single()
    }

    @Test
    fun syncFillsEveryBoxAndKeepsTheActiveAreas() {
        // Stored beforehand as active, under another name. The sync must replace the name but keep
        // the flag.
        ObjectBox.areaBox.put(Area("a-pian", "Old name", active = true))

        assertEquals(WorkInfo.State.SUCCEEDED, sync(data).state)

        val retires = ObjectBox.retireItemBox.all.associateBy { it.firebaseId }
        assertEquals(RetireItem.Type.PAPER, retires["r-paper"]!!.type)
        assertEquals(RetireItem.Type.GLASS, retires["r-glass"]!!.type)
        // An unknown type string is expected to fall back to WASTE.
        assertEquals(RetireItem.Type.WASTE, retires["r-odd"]!!.type)
        assertEquals(LocalDate.of(2026, 3, 2), retires["r-glass"]!!.startDate)
        assertEquals(2, retires["r-glass"]!!.freq)
        assertEquals(null, retires["r-paper"]!!.startDate)

        val areas = ObjectBox.areaBox.all.associateBy { it.firebaseId }
        val darfo = areas["a-darfo"]!!
        val pian = areas["a-pian"]!!
        // Towns are expected to be sorted and joined with a comma and space: Zone, Angolo becomes
        // Angolo, Zone.
        assertEquals("Angolo, Zone", darfo.towns)
        assertEquals(false, darfo.active)
        assertEquals(true, pian.active)
        assertEquals("Piancogno", pian.name)
        assertEquals(setOf(DayOfWeek.MONDAY to "r-paper", DayOfWeek.SATURDAY to "r-glass"),
            darfo.calendarItems.map { it.dayOfWeek to it.retireItemId }.toSet())
        assertEquals(listOf("Via Roma 1"), darfo.trashContainers.map { it.address })
        assertTrue(pian.trashContainers.isEmpty())

        // The own depot is linked through its idAreas key a-darfo. Piancogno, named by no depot,
        // keeps targetId 0, meaning no target.
        val own = darfo.depot.target!!
        // The day keys are expected to sort by their leading digit into Monday to Sunday, whatever
        // the JSON order. Each line is an Italian day name, a colon and the value, joined by the
        // platform line separator.
        assertEquals("Lunedì: 1\nMartedì: 2\nMercoledì: 3\nGiovedì: 4\nVenerdì: 5\nSabato: 6\nDomenica: 7",
            own.openingHours.replace(System.lineSeparator(), "\n"))
        assertEquals(false, own.shareDepot)
        assertEquals(0L, pian.depot.targetId)
        val shared = ObjectBox.depotBox.all.single { it.shareDepot }
        // A blank value drops its day, so only Tuesday remains, with no line break.
        assertEquals("Martedì: 9-12", shared.openingHours)

        assertEquals(listOf("Giornale" to "Nella carta", "Pila" to null),
            ObjectBox.dictionaryBox.all.sortedBy { it.name }.map { it.name to it.description })
        // A tagID of 5 is expected to come back as TAG_CDR.
        assertEquals(DictionaryItem.TAG_CDR, ObjectBox.dictionaryBox.all.single { it.name == "Pila" }.tagId)
    }

    @Test
    fun anAreaWithoutContainersSyncsButNoDataFileFailsTheSyncAndKeepsTheStore() {
        ObjectBox.areaBox.put(Area("a-old", "Old area", active = true))

        // Piancogno's containers document missing, as Firestore leaves an area without containers
        val info = sync(data.replace("\"Piancogno\": {\"__collections\"", "\"Gianico\": {\"__collections\""))

        // Renaming Piancogno's container key leaves that area with no container document, yet the
        // sync must succeed. The old a-old area, absent from the data, must be gone.
        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        val areas = ObjectBox.areaBox.all.associateBy { it.name }
        assertEquals(setOf("Darfo Nord", "Piancogno"), areas.keys)
        assertTrue(areas["Piancogno"]!!.trashContainers.isEmpty())
        assertEquals(1, areas["Darfo Nord"]!!.trashContainers.size)
        assertEquals(2, ObjectBox.depotBox.count())
        assertEquals(2, ObjectBox.dictionaryBox.count())

        // A second run over the filled store, this time with no file at the path.
        val failed = sync(null)

        assertEquals(WorkInfo.State.FAILED, failed.state)
        // The failed work carries an error text under ex_key in its output data.
        assertNotNull(failed.outputData.getString("ex_key"))
        // The store from the earlier sync is left as it was.
        assertEquals(setOf("Darfo Nord", "Piancogno"), ObjectBox.areaBox.all.map { it.name }.toSet())
        assertEquals(2, ObjectBox.dictionaryBox.count())
    }
}
