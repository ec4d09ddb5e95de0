package com.quatezo.vcsnews.data

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.converter.PropertyConverter

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

@Entity
data class RetireItem(
    val firebaseId: String,
    val freq: Int,
    var startDate: LocalDate?,
    val time: Int,
    val type: Type,
    @Id var id: Long = 0,
) {
    /**
     * The Int codes are what gets stored; renumbering them changes how saved rows read back.
     */
    enum class Type(val type: Int) {
        PAPER(1),
        WASTE(2),
        MULTI(3),
        ORGANIC(4),
        PLASTIC(5),
        GLASS(6)
    }

    /**
     * Whether the collection falls on this day (its weekday aside): any day without a start date;
     * with one, from the start date on, every freq weeks.
     */
    fun isDueOn(day: LocalDate): Boolean {
        var date: LocalDate = startDate ?: return true
        // Steps from the start date in whole periods of freq weeks until reaching or passing the
        // day; e.g. start Mar 1, freq 2, day Mar 15 gives Mar 1, Mar 15, so it matches. A freq of
        // zero or less never advances this loop.
        while (date.isBefore(day)) {
            date = date.plusWeeks(freq.toLong())
        }
        return date.isEqual(day)
    }

    companion object {
        const val RETIRES_COLLECTION = "retires"
        const val FREQ_KEY = "freq"
        const val START_DATE_KEY = "startDate"
        const val TIME_KEY = "time"
        const val TYPE_KEY = "type"

        class TypeConverter : PropertyConverter<RetireItem.Type, Int> {
            /**
             * Throws NoSuchElementException for a stored code with no matching Type.
             */
            override fun convertToEntityProperty(databaseValue: Int) = RetireItem.Type.values().first { it.type == databaseValue }

            override fun convertToDatabaseValue(entityProperty: RetireItem.Type) = entityProperty.type
        }

        /**
         * Stored as epoch seconds at local midnight; reading back uses the current zone, so a zone
         * change can shift the date by a day.
         */
        class LocalDateConverter : PropertyConverter<LocalDate, Long> {
            /**
             * A null stored value gives a null startDate.
             */
            override fun convertToEntityProperty(databaseValue: Long?) = databaseValue?.let {
                Instant.ofEpochSecond(it).atZone(ZoneId.systemDefault()).toLocalDate()
            }

            override fun convertToDatabaseValue(entityProperty: LocalDate?) =
                entityProperty?.atStartOfDay(ZoneId.systemDefault())?.toEpochSecond()
        }
    }
}
