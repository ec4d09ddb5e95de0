/*
 * Stores one calendar entry as an ObjectBox entity, linking a weekday to a retire item id. The
 * weekday is saved as an Int through DayOfWeekConverter, and dayTagToDayOfWeek turns short day
 * tags into DayOfWeek values.
 */
package com.quatezo.vcsnews.data

import io.objectbox.annotation.Convert
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.converter.PropertyConverter
import org.threeten.bp.DayOfWeek
import java.security.InvalidKeyException

@Entity
data class CalendarItem(
    val firebaseId: String,
    @Convert(converter = DayOfWeekConverter::class, dbType = Int::class)
    val dayOfWeek: DayOfWeek,
    val retireItemId: String,
    @Id var id: Long = 0

) {
    companion object {
        private const val MONDAY_TAG = "mon"
        private const val TUESDAY_TAG = "tue"
        private const val WEDNESDAY_TAG = "wed"
        private const val THURSDAY_TAG = "thu"
        private const val FRIDAY_TAG = "fri"
        private const val SATURDAY_TAG = "sat"

        /**
         * Only the six tags Monday to Saturday map to a day; any other string throws
         * InvalidKeyException.
         */
        fun dayTagToDayOfWeek(tag: String) = when (tag) {
            MONDAY_TAG -> DayOfWeek.MONDAY
            TUESDAY_TAG -> DayOfWeek.TUESDAY
            WEDNESDAY_TAG -> DayOfWeek.WEDNESDAY
            THURSDAY_TAG -> DayOfWeek.THURSDAY
            FRIDAY_TAG -> DayOfWeek.FRIDAY
            SATURDAY_TAG -> DayOfWeek.SATURDAY
            else -> throw InvalidKeyException()
        }
        class DayOfWeekConverter : PropertyConverter<DayOfWeek, Int> {
            override fun convertToEntityProperty(databaseValue: Int): DayOfWeek {
                // Reads the ISO day number back, so 3 gives WEDNESDAY; a value outside 1..7 makes
                // DayOfWeek.of throw.
                return DayOfWeek.of(databaseValue)
            }

            override fun convertToDatabaseValue(entityProperty: DayOfWeek): Int {
                // Writes the ISO day number, from Monday as 1 to Sunday as 7.
                return entityProperty.value
            }
        }

    }
}
