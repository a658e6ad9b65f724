/*
 * Builds Joda DateTime values for month and year boundaries in the default time zone.
 */
package br.com.dorvaza.money.util

import org.joda.time.DateTime

object DateUtil {

    fun getFirstDayYear(): DateTime = DateTime().withDayOfYear(1)

    fun getDayFirstOfMonth(): DateTime {
        return DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay()
    }

    /**
     * Adds one month and steps back one millisecond, so a month start at midnight yields that
     * month's last millisecond.
     */
    fun getDayLastOfMonth(currentMonth: DateTime): DateTime {
       return currentMonth.plusMonths(1).minusMillis(1)
    }

    fun convertToDateTime(string : String) : DateTime {
        return DateTime.parse(string)
    }
}
