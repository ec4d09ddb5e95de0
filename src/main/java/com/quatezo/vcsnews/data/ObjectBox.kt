/*
 * Keeps one shared ObjectBox store for the app and exposes a typed box per entity class; each box
 * property fetches its box from that store on every read.
 */
package com.quatezo.vcsnews.data

import android.content.Context

import io.objectbox.Box
import io.objectbox.BoxStore

/**
 * This singleton manages boxes which are equivalent to SQL tables for ObjectBox database.
 */
object ObjectBox {
    internal lateinit var boxStore: BoxStore

    /**
     * Must run before any box property is read; until then the lateinit store is unset and reading
     * it throws.
     */
    fun init(appContext: Context) {
        boxStore = MyObjectBox.builder().androidContext(appContext).build()
    }

    val areaBox: Box<Area> get() = boxStore.boxFor(Area::class.java)

    val depotBox: Box<DepotItem> get() = boxStore.boxFor(DepotItem::class.java)

    val dictionaryBox: Box<DictionaryItem> get() = boxStore.boxFor(DictionaryItem::class.java)

    val trashContainerBox: Box<TrashContainerItem> get() = boxStore.boxFor(TrashContainerItem::class.java)

    val retireItemBox: Box<RetireItem> get() = boxStore.boxFor(RetireItem::class.java)

    val calendarItemBox: Box<CalendarItem> get() = boxStore.boxFor(CalendarItem::class.java)
}
