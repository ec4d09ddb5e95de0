/*
 * Holds the dictionary search text and exposes the matching entries, ordered by name, as
 * observable data.
 */
package com.quatezo.vcsnews.dictionary

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.quatezo.vcsnews.data.DictionaryItem
import com.quatezo.vcsnews.data.DictionaryItem_
import com.quatezo.vcsnews.data.ObjectBox
import io.objectbox.android.ObjectBoxLiveData
import io.objectbox.kotlin.query
import io.objectbox.query.QueryBuilder.StringOrder

class DictionaryViewModel : ViewModel() {
    val dictionaryQuery = MutableLiveData("")

    /**
     * Each new query text replaces the observed query. Blank text matches every entry; otherwise
     * names must contain the trimmed text, ignoring case, so " Ab " matches "cab".
     */
    val dictionaryLiveData: LiveData<List<DictionaryItem>> = Transformations.switchMap(dictionaryQuery)
    {
        ObjectBoxLiveData(ObjectBox.dictionaryBox.query {
            order(DictionaryItem_.name)
            if (it.isNotBlank()) {
                contains(DictionaryItem_.name, it.trim(), StringOrder.CASE_INSENSITIVE)
            }
        })
    }
}
