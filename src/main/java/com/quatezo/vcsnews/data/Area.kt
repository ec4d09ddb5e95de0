package com.quatezo.vcsnews.data

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany
import io.objectbox.relation.ToOne

@Entity
open class Area(
    val firebaseId: String,
    val name: String,
    val towns: String? = null,
    var active: Boolean = false,
    @Id var id: Long = 0
) {
    /**
     * This secondary constructor only sets the depot by target id, so no DepotItem has to be
     * loaded; the relation resolves when it is read.
     */
    constructor(firebaseId: String, name: String, towns: String?, active: Boolean, id: Long, depotId: Long) : this(firebaseId, name, towns, active, id) {
        depot.targetId = depotId
    }

    /**
     * These relations are lateinit and are filled in on the entity by the ObjectBox runtime, so
     * they must not be touched on an instance before that has happened.
     */
    lateinit var calendarItems: ToMany<CalendarItem>
    lateinit var trashContainers: ToMany<TrashContainerItem>
    lateinit var depot: ToOne<DepotItem>

    companion object {
        const val NAME_KEY = "name"
        const val TOWNS_KEY = "towns"
        const val CALENDAR_KEY = "calendar"

        const val AREAS_COLLECTION = "areas"
    }
}
