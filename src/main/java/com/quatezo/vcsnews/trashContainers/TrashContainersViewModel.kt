/*
 * Exposes the trash containers of active areas as LiveData keyed by area name. An ObjectBox query
 * for active areas feeds ObjectBoxLiveData, and Transformations.map turns each result list into a
 * fresh HashMap.
 */
package com.quatezo.vcsnews.trashContainers

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.quatezo.vcsnews.data.Area
import com.quatezo.vcsnews.data.Area_
import com.quatezo.vcsnews.data.ObjectBox
import com.quatezo.vcsnews.data.TrashContainerItem
import io.objectbox.android.ObjectBoxLiveData

class TrashContainersViewModel : ViewModel() {

    private val areasLiveData: ObjectBoxLiveData<Area>

    val containersLiveData: LiveData<HashMap<String, List<TrashContainerItem>>>

    init {
        val queryBuilder = ObjectBox.areaBox.query().apply {
            equal(Area_.active, true)
        }
        // This LiveData re-runs the query and emits a new list whenever matching Area data changes
        // while it is observed.
        areasLiveData = ObjectBoxLiveData<Area>(queryBuilder.build())

        // Areas with the same name overwrite each other, so the later one in the list wins. An
        // area with no containers still gets an empty-list entry, which the fragment checks for.
        containersLiveData = Transformations.map(areasLiveData) { areaList ->
            val areaContainersMap = HashMap<String, List<TrashContainerItem>>()
            for (area in areaList) {
                val areaContainers = mutableListOf<TrashContainerItem>()
                areaContainers.addAll(area.trashContainers)
                areaContainersMap[area.name] = areaContainers
            }
            areaContainersMap
        }
    }
}
