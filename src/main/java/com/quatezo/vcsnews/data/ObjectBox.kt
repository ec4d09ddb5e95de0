package com.quatezo.vcsnews.data

import android.content.Context

import io.objectbox.Box
import io.objectbox.BoxStore

/**
 * This singleton manages boxes which are equivalent to SQL tables for ObjectBox database.
 */
object ObjectBox {
    /**
     * Set only by init; calling any box getter before init throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var boxStore: BoxStore

    /**
     * Must run once before any box is requested; a second call builds another store over the same
     * database.
     */
    fun init(appContext: Context) {
        boxStore = MyObjectBox.builder().androidContext(appContext).build()
    }

    fun getAreaBox(): Box<Area> = boxStore.boxFor(Area::class.java)

    fun getDepotBox(): Box<DepotItem> = boxStore.boxFor(DepotItem::class.java)

    fun getDictionaryBox(): Box<DictionaryItem> = boxStore.boxFor(DictionaryItem::class.java)

    fun getTrashContainerBox(): Box<TrashContainerItem> = boxStore.boxFor(TrashContainerItem::class.java)

    fun getRetireItemBox(): Box<RetireItem> = boxStore.boxFor(RetireItem::class.java)

    fun getCalendarItemBox(): Box<CalendarItem> = boxStore.boxFor(CalendarItem::class.java)
}
