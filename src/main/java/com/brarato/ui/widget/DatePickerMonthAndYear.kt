/*
 * Shows a two-column year and month picker and reports the chosen month as a Date on its first
 * day. setCurrentDate sets which year and month start selected. show builds the year range, opens
 * the DoublePicker and, once a pick is confirmed, turns the two positions into a date for the
 * callback. Instances come from build.
 */
package com.brarato.ui.widget

import android.app.Activity
import com.brarato.base.widget.dialog.DoublePicker
import java.util.Calendar
import java.util.Date

/**
 * Picks a month: years on the left (the last ten up to this one), months on the right. The callback
 * gets the first day of the month picked.
 */
class DatePickerMonthAndYear private constructor(
    private val activity: Activity,
    private val callback: IDatePickerCallback
) {

    interface IDatePickerCallback {
        fun onDateSelected(date: Date)
    }

    private var current: Date = Date()

    fun setCurrentDate(date: Date): DatePickerMonthAndYear {
        current = date
        return this
    }

    fun show() {
        val now = Calendar.getInstance()
        val selected = Calendar.getInstance().apply { time = current }
        val lastYear = maxOf(now[Calendar.YEAR], selected[Calendar.YEAR])
        // If the current year is N and the selected year is N-12, the list runs from N-12 to N.
        // The range always contains the selected year, so indexOf finds it.
        val firstYear = minOf(now[Calendar.YEAR] - 10, selected[Calendar.YEAR])
        val years = (firstYear..lastYear).toList()
        DoublePicker<String, String>(activity)
            .setData(years.map { "${it}年" }, (1..12).map { "${it}月" })
            .setSelection(years.indexOf(selected[Calendar.YEAR]), selected[Calendar.MONTH])
            .showWithPosition { yearIndex, month ->
                val date = Calendar.getInstance().apply {
                    // clear() resets every field, so the result is midnight on day 1 instead of
                    // keeping the current time. The month position maps directly because Calendar
                    // months count from 0, as the "1月" to "12月" list does.
                    clear()
                    set(years[yearIndex], month, 1)
                }.time
                callback.onDateSelected(date)
            }
    }

    companion object {
        fun build(activity: Activity, callback: IDatePickerCallback) = DatePickerMonthAndYear(activity, callback)
    }
}
