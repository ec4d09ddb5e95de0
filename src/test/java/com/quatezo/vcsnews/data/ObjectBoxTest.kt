/*
 * Stores entities through the ObjectBox boxes and reads them back under Robolectric. The first
 * test checks that an Area's calendar and container lists and its depot link survive the round
 * trip, and that the depot reaches the area from its own side. The second test pins equality: a
 * read-back depot equals a new depot with the same fields and the same area, but differs from one
 * without that area. These assertions need areas to take part in DepotItem equality. Host.stop
 * runs after each test.
 */
package com.quatezo.vcsnews.data

import com.quatezo.vcsnews.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.DayOfWeek

@RunWith(RobolectricTestRunner::class)
class ObjectBoxTest {

    @After
    fun tearDown() = Host.stop()

    @Test
    fun areaWithItsRelationsComesBackWhole() {
        val depot = DepotItem("d1", "Depot", "Via Roma 1", 45.9, 10.2, "Lunedì: 8-12")
        val area = Area("a1", "Area One", "Town A, Town B").apply {
            calendarItems.add(CalendarItem("a1", DayOfWeek.MONDAY, "r1"))
            calendarItems.add(CalendarItem("a1", DayOfWeek.FRIDAY, "r2"))
            trashContainers.add(TrashContainerItem("t1", "Piazza 2", 45.8, 10.1))
            this.depot.target = depot
        }
        // Only the area is put. The depot read by the last assertion shows that it was written
        // through the area's to-one target, and that its areas list is filled from the area's
        // side.
        ObjectBox.areaBox.put(area)

        val read = ObjectBox.areaBox.all.single()
        assertEquals("Area One", read.name)
        // Order is checked as well as content: Monday, then Friday, as they were added.
        assertEquals(listOf(DayOfWeek.MONDAY to "r1", DayOfWeek.FRIDAY to "r2"),
            read.calendarItems.map { it.dayOfWeek to it.retireItemId })
        assertEquals(listOf("Piazza 2"), read.trashContainers.map { it.address })
        assertEquals("Lunedì: 8-12", read.depot.target!!.openingHours)
        assertEquals(listOf("a1"), ObjectBox.depotBox.all.single().areas.map { it.firebaseId })
    }

    @Test
    fun aFetchedItemMatchesItsStoredCopyInASetButNotOnceItLostAnArea() {
        val area = Area("a1", "Area One").also { ObjectBox.areaBox.put(it) }
        fun depot() = DepotItem("d1", "Depot", "Via Roma 1", 45.9, 10.2, "")
        ObjectBox.depotBox.put(depot().apply { areas.add(area) })
        ObjectBox.dictionaryBox.put(DictionaryItem("w1", "Bottiglia", null, DictionaryItem.TAG_MULTI))

        val stored = ObjectBox.depotBox.all.single()
        // The sets are compared, so hashCode must also agree between the stored copy and a new
        // instance that carries the same area.
        assertEquals(setOf(stored), setOf(depot().apply { areas.add(area) }))
        assertNotEquals(depot(), stored)
        // A dictionary item built with the same four fields is expected to match its stored copy
        // inside a set.
        assertEquals(setOf(ObjectBox.dictionaryBox.all.single()), setOf(DictionaryItem("w1", "Bottiglia", null, DictionaryItem.TAG_MULTI)))
    }
}
