/*
 * Publishes the depots of active areas as observable data, recomputed whenever the active-area
 * query result changes. Areas with a linked depot contribute it in area-name order. If any area
 * has no linked depot, all depots flagged as shared are appended after them, sorted by name.
 */
package com.quatezo.vcsnews.depots

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.quatezo.vcsnews.data.Area
import com.quatezo.vcsnews.data.Area_
import com.quatezo.vcsnews.data.DepotItem
import com.quatezo.vcsnews.data.DepotItem_
import com.quatezo.vcsnews.data.ObjectBox
import io.objectbox.android.ObjectBoxLiveData
import io.objectbox.kotlin.query

class DepotsViewModel : ViewModel() {
    private val areasLiveData: ObjectBoxLiveData<Area> = ObjectBoxLiveData(ObjectBox.areaBox.query {
        equal(Area_.active, true)
        order(Area_.name)
    })


    val depotsLiveData: LiveData<List<DepotItem>> = Transformations.map(areasLiveData) { areas ->
        val depots = mutableListOf<DepotItem>()
        var hasNeededShared = false
        areas.forEach {
            if (it.depot.targetId != 0L) {
                depots.add(it.depot.target!!)
            } else {
                hasNeededShared = true
            }
        }
        if (hasNeededShared) {
            depots.addAll(ObjectBox.depotBox.query {
                equal(DepotItem_.shareDepot, true)
                order(DepotItem_.name)
            }.find())
        }
        // Keeps the first entry for each id, so a shared depot that an area also links stays at
        // that area's position.
        depots.distinctBy {
            it.id
        }
    }
}
