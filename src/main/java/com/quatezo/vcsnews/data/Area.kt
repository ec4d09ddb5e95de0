package com.quatezo.vcsnews.data

import io.objectbox.BoxStore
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
     * The relations are created with the entity, as ObjectBox's Gradle plugin would add them (it is
     * not used here); they reach the store through __boxStore, which AreaCursor sets.
     */
    @JvmField var calendarItems: ToMany<CalendarItem> = ToMany(this, Area_.calendarItems)
    @JvmField var trashContainers: ToMany<TrashContainerItem> = ToMany(this, Area_.trashContainers)
    @JvmField var depot: ToOne<DepotItem> = ToOne(this, Area_.depot)

    @JvmField @Transient var __boxStore: BoxStore? = null

    companion object {
        const val NAME_KEY = "name"
        const val TOWNS_KEY = "towns"
        const val CALENDAR_KEY = "calendar"

        const val AREAS_COLLECTION = "areas"
    }
}
