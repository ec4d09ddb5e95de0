/*
 * Exposes as LiveData the Areas whose firebaseId matches the given id exactly. ObjectBoxLiveData
 * runs the query for active observers and delivers the result again when the box changes. The
 * nested Factory passes the id, which the default provider could not supply.
 */
package com.quatezo.vcsnews.calendar.areas

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.quatezo.vcsnews.data.Area
import com.quatezo.vcsnews.data.Area_
import com.quatezo.vcsnews.data.ObjectBox
import io.objectbox.android.ObjectBoxLiveData
import io.objectbox.query.QueryBuilder.StringOrder

@Suppress("UNCHECKED_CAST")
class AreaViewModel(private val firebaseAreaId: String) : ViewModel() {
    class Factory(private val firebaseAreaId: String) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // modelClass is ignored, so this cast is unchecked, and the class-level Suppress
            // covers it.
            return AreaViewModel(firebaseAreaId) as T
        }
    }

    val areaLiveData: ObjectBoxLiveData<Area>

    init {
        val query = ObjectBox.areaBox.query()
                .equal(Area_.firebaseId, this.firebaseAreaId, StringOrder.CASE_SENSITIVE)
                .build()

        areaLiveData = ObjectBoxLiveData(query)
    }
}
