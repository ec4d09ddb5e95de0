/*
 * Checks the containers section and its view model against areas built by withContainers. That
 * helper gives each container the id of its area joined with its address. The map is expected to
 * show only while some active area has at least one container; otherwise the no-containers text
 * shows. The view model is expected to map each active area's name to its container addresses,
 * empty lists included, and to leave out inactive areas.
 */
package com.quatezo.vcsnews.trashContainers

import android.view.View
import com.quatezo.vcsnews.Host
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.data.Area
import com.quatezo.vcsnews.data.ObjectBox
import com.quatezo.vcsnews.data.TrashContainerItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrashContainersTest {

    @Before
    fun setUp() = Host.start()

    @After
    fun tearDown() = Host.stop()

    private fun withContainers(id: String, name: String, active: Boolean, vararg addresses: String) = Area(id, name, active = active).apply {
        addresses.forEach { trashContainers.add(TrashContainerItem("$id-$it", it, 45.0, 10.0)) }
    }

    @Test
    fun showsTheMapOnlyWhenAnActiveAreaHasContainers() {
        val withSome = withContainers("a", "Alpha", false, "Via Roma")
        val without = withContainers("b", "Beta", false)
        ObjectBox.areaBox.put(listOf(withSome, without))
        val activity = Host.openSection(R.id.navigation_containers)
        // Pairs the visibility of the map and the text. Either is null while the fragment's layout
        // is not yet there.
        val shown = { activity.findViewById<View>(R.id.containersMap)?.visibility to activity.findViewById<View>(R.id.textViewNoContainers)?.visibility }

        Host.waitFor { shown() == View.GONE to View.VISIBLE }

        // Activating an area without containers must not show the map. Host.settle lets pending
        // updates run before the unchanged state is checked.
        ObjectBox.areaBox.put(without.apply { active = true })
        Host.settle()
        assertEquals(View.GONE to View.VISIBLE, shown())

        ObjectBox.areaBox.put(withSome.apply { active = true })
        // Once an active area has a container, the map shows and the text hides.
        Host.waitFor { shown() == View.VISIBLE to View.GONE }
    }

    @Test
    fun theViewModelGroupsTheActiveAreasContainersByName() {
        ObjectBox.areaBox.put(listOf(
            withContainers("a", "Alpha", true, "Via Roma", "Via Po"),
            withContainers("b", "Beta", true),
            withContainers("c", "Gamma", false, "Via Lago")
        ))
        var value: Map<String, List<String>>? = null
        TrashContainersViewModel().containersLiveData.observeForever { map -> value = map.mapValues { it.value.map { c -> c.address } } }
        Host.waitFor { value != null }
        // Gamma is inactive, so Via Lago is absent, while Beta stays with an empty list.
        assertEquals(mapOf("Alpha" to listOf("Via Roma", "Via Po"), "Beta" to emptyList()), value)
    }
}
