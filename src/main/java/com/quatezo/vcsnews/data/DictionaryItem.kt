/*
 * Keeps one dictionary entry as an ObjectBox entity: a name, an optional description and a tag id,
 * with an equality check that ignores the local id. The companion holds the tag ids, the remote
 * field keys and the collection name. getStandardDescription turns an item's tag id into a
 * localized description string and falls back to the "other" string for any tag it does not list.
 */
package com.quatezo.vcsnews.data

import android.content.Context
import com.quatezo.vcsnews.R
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import java.util.Objects

@Entity
data class DictionaryItem(

    val firebaseId: String,
    val name: String,
    val description: String?,
    val tagId: Int,
    @Id var id: Long = 0

) {
    /**
     * The local id is left out of this comparison, so a fetched item equals its stored copy;
     * hashCode leaves it out too.
     */
    override fun equals(other: Any?): Boolean {

        // Inside run, bare names refer to other and this@DictionaryItem refers to the receiver, so
        // each field is compared across the two items.
        return if (other is DictionaryItem) other.run {
            firebaseId == this@DictionaryItem.firebaseId &&
                    name == this@DictionaryItem.name &&
                    description == this@DictionaryItem.description &&
                    tagId == this@DictionaryItem.tagId }
        else false

    }

    /**
     * Built from the same four fields that equals compares, so equal items hash alike.
     */
    override fun hashCode() = Objects.hash(firebaseId, name, description, tagId)

    companion object {
        const val TAG_ORGANIC = 1
        const val TAG_WASTE = 2
        const val TAG_PAPER = 3
        const val TAG_MULTI = 4
        const val TAG_CDR = 5
        const val TAG_OTHER = -1

        const val NAME_KEY = "name"
        const val DESCRIPTION_KEY = "description"
        const val TAG_ID_KEY = "tagID"

        const val DICTIONARY_COLLECTION = "dictionary"


        fun getStandardDescription(context: Context, dictionaryItem: DictionaryItem): String {
            // TAG_OTHER and any unlisted tag id reach the else branch.
            return when (dictionaryItem.tagId) {

                TAG_MULTI -> context.getString(R.string.standard_multi_desc)
                TAG_ORGANIC -> context.getString(R.string.standard_organic_desc)
                TAG_WASTE -> context.getString(R.string.standard_waste_desc)
                TAG_PAPER -> context.getString(R.string.standard_paper_desc)
                TAG_CDR -> context.getString(R.string.standard_cdr_desc)
                else -> context.getString(R.string.other)

            }
        }
    }
}
