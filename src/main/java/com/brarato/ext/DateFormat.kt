/*
 * Date helpers that build a new SimpleDateFormat or Calendar on each call, in the default locale
 * and time zone, so no formatter is shared between threads and the receiver Date is left
 * unchanged; each shift returns a new Date.
 */
package com.brarato.ext

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun Date.format(format: String = "yyyy-MM-dd"): String {
    val formatter = SimpleDateFormat(format, Locale.getDefault())
    return formatter.format(this)
}

fun Long.format(format: String = "yyyy-MM-dd"): String {
    val formatter = SimpleDateFormat(format, Locale.getDefault())
    return formatter.format(this)
}

/**
 * Unparsable text yields null rather than an exception, and because parse reads only a leading
 * match, text after a valid date is ignored.
 */
fun String?.toDate(format: String = "yyyy-MM-dd"): Date? {
    if (this == null) return null
    var date: Date? = null
    try {
        val dateFormat = SimpleDateFormat(format, Locale.getDefault())
        date = dateFormat.parse(this)
    } catch (ignored: ParseException) {
    }
    return date
}

fun Date.calendar(): Calendar {
    val ca = Calendar.getInstance()
    ca.time = this
    return ca
}

fun Date.plus(days: Int): Date {
    val ca = Calendar.getInstance()
    ca.time = this
    ca.add(Calendar.DATE, days)
    return ca.time
}

fun Date.minus(days: Int): Date {
    val ca = Calendar.getInstance()
    ca.time = this
    ca.add(Calendar.DATE, -days)
    return ca.time
}

fun Date.addMillis(millis: Int): Date {
    val ca = Calendar.getInstance()
    ca.time = this
    ca.add(Calendar.MILLISECOND, millis)
    return ca.time
}

/**
 * 所在星期的第一天
 */
fun Date.firstDayOfWeek(): Date {
    val ca = Calendar.getInstance()
    ca.firstDayOfWeek = Calendar.MONDAY
    ca.time = this
    // With Monday as week start, setting DAY_OF_WEEK moves a Sunday back six days rather than
    // forward one; the time of day is kept.
    ca[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
    return ca.time
}

fun Date.firstDayOfMonth(monthAdd: Int = 0): Date {
    val ca = Calendar.getInstance()
    ca.time = this
    // The month shift comes first and clamps to the target month's length, e.g. day 31 plus one
    // month lands on a 30-day month's last day before the day is reset.
    ca.add(Calendar.MONTH, monthAdd)
    ca[Calendar.DAY_OF_MONTH] = ca.getActualMinimum(Calendar.DAY_OF_MONTH)
    return ca.time
}

fun Date.lastDayOfMonth(monthAdd: Int = 0): Date {
    val ca = Calendar.getInstance()
    ca.time = this
    ca.add(Calendar.MONTH, monthAdd)
    ca[Calendar.DAY_OF_MONTH] = ca.getActualMaximum(Calendar.DAY_OF_MONTH)
    return ca.time
}

fun Date.firstDayOfYear(): Date {
    val ca = Calendar.getInstance()
    ca.time = this
    // Like the month helpers, the time of day is kept, so the result is not midnight.
    ca.set(Calendar.DAY_OF_YEAR, 1)
    return ca.time
}
