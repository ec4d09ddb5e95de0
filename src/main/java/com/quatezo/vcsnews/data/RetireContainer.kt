/*
 * Pairs a retire type with a Firebase id and a date-time, and maps the type to a background color,
 * a text color and a description string. Each when lists every Type, so a new Type value won't
 * compile until it is mapped.
 */
package com.quatezo.vcsnews.data

import android.graphics.Color

import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.data.RetireItem.Type

import org.threeten.bp.LocalDateTime

data class RetireContainer(
    val firebaseId: String,
    val dateTime: LocalDateTime,
    val retireType: RetireItem.Type,
) {
    /**
     * Equal only when id, date-time and type all match; hashCode below folds the same three fields
     * with the factor 31, so equal containers get equal hashes.
     */
    override fun equals(other: Any?): Boolean {
        return other is RetireContainer && retireType == other.retireType &&
                dateTime == other.dateTime && firebaseId == other.firebaseId
    }

    override fun hashCode(): Int {
        return (firebaseId.hashCode() * 31 + dateTime.hashCode()) * 31 + retireType.hashCode()
    }

    fun getBackgroundColorRes(): Int {
        return when (retireType) {
            Type.PAPER -> R.color.paper
            Type.WASTE -> R.color.waste
            Type.ORGANIC -> R.color.organic
            Type.PLASTIC -> R.color.plastic
            // GLASS shares the multi color, though it keeps its own description string.
            Type.MULTI,
            Type.GLASS -> R.color.multi
        }
    }

    fun getTextColor(): Int {
        return when (retireType) {
            Type.PAPER,
            Type.WASTE -> Color.BLACK
            Type.ORGANIC,
            Type.PLASTIC,
            Type.MULTI,
            Type.GLASS -> Color.WHITE
        }
    }

    val descRes: Int
        get() {
            return when (retireType) {
                Type.GLASS -> R.string.glass_tin
                Type.PAPER -> R.string.paper
                Type.MULTI -> R.string.multi
                Type.PLASTIC -> R.string.plastic
                Type.ORGANIC -> R.string.organic
                Type.WASTE -> R.string.waste
            }
        }
}
