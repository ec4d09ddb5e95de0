/*
 * Exposes a live list of active areas sorted by name, read from the ObjectBox store and updated as
 * it changes.
 */
package com.quatezo.vcsnews.calendar

import androidx.lifecycle.ViewModel
import com.quatezo.vcsnews.data.Area_
import com.quatezo.vcsnews.data.ObjectBox
import io.objectbox.android.ObjectBoxLiveData
import io.objectbox.kotlin.query

class CalendarViewModel : ViewModel() {

    val areasLiveData = ObjectBoxLiveData(
        ObjectBox.areaBox.query { equal(Area_.active, true); order(Area_.name) }
    )
}
