/*
 * Maps Date fields to epoch-millisecond Long columns and back, with null staying null both ways.
 */
package it.rcs.database.db

import androidx.room.TypeConverter
import java.util.Date

class Converters {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? = date?.time
}
