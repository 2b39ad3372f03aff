/*
 * Form element holding a start/end DoubleDate, shown as two tappable date fields plus a horizontal
 * list of month items. Tapping a field opens a date picker bounded by the other date, by
 * miniDate/maxDate and by the disabled days; a pick writes a new DoubleDate and clears every month
 * selection. Tapping a month item makes it the only selected one and fills in a date offset from
 * the existing date by that item's interval. The setters must run before convert, which reads the
 * titles, flags, format and bounds each time it binds.
 */
package com.brarato.form.model

import android.app.Activity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.form.R
import com.brarato.form.adapter.DatePickerAdapter
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.MonthItem
import com.brarato.form.utils.DateUtils
import com.brarato.form.utils.TextViewUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The months list is shared with the adapter and mutated in place, so selection changes here are
 * visible to the caller's list too.
 */
class DoubleDatePickerElement2(tag: String, val months: List<MonthItem>) :
    Element<DoubleDate>(tag, -1073619837) {

    private var startTitle = "开始时间"
    private var endTitle = "结束时间"
    private var miniDate: Date? = null
    private var maxDate: Date? = null
    private var startDisable = false
    private var endDisable = false
    /**
     * Used both as the picker's disabled days and to test whether today can serve as the default
     * start.
     */
    private var disableCalendars: Array<Calendar>? = null
    private var dateFormatter: String = "yyyy-MM-dd"
    private var adapter: DatePickerAdapter? = null


    init {
        setLayoutId(R.layout.form_double_date_element_2)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        // A new adapter is built on every bind, and the click listener below is attached to this
        // instance.
        adapter = DatePickerAdapter(context, months)

        helper.setText(R.id.start_title, startTitle)
            .setText(R.id.end_title, endTitle)

        val startField = helper.getView<TextView>(R.id.start_value)
        val endField = helper.getView<TextView>(R.id.end_value)

        //第一行日期
        startField.setTextColor(
            ContextCompat.getColor(
                context,
                if (startDisable) R.color.fontLight else R.color.fontDark
            )
        )
        endField.setTextColor(
            ContextCompat.getColor(
                context,
                if (endDisable) R.color.fontLight else R.color.fontDark
            )
        )

        // The start title always gets the required marker, while the end title gets it only when
        // rules is non-empty.
        TextViewUtil.addStarOnText(
            helper.getView(R.id.start_title),
            ContextCompat.getColor(context, R.color.alert)
        )
        // A missing value or a missing side shows the placeholder text.
        startField.text = value?.startDate?.format(dateFormatter) ?: "请选择"
        endField.text = value?.endDate?.format(dateFormatter) ?: "请选择"

        //点击选择第一行日期
        startField.setOnClickListener {
            if (startDisable) return@setOnClickListener
            // The start picker runs from miniDate up to the current end, so a start cannot be
            // picked after the end.
            showDatePickerDialog(true, miniDate, value?.endDate)
        }
        endField.setOnClickListener {
            if (endDisable) return@setOnClickListener
            // The end picker's lower bound is the current start, not miniDate, so with no start
            // the end has no lower limit.
            showDatePickerDialog(false, value?.startDate, maxDate)
        }

        if (rules.isNotEmpty()) {
            TextViewUtil.addStarOnText(
                helper.getView(R.id.end_title),
                ContextCompat.getColor(context, R.color.alert)
            )
        }

        //设置第二行选择
        val mRecyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        mRecyclerView.adapter = adapter
        // Only selections at index 4 or later trigger a scroll; for example, a selected index 2
        // leaves the list where it was, and if several items are selected the last one wins.
        months.forEachIndexed { index, calendar ->
            if (calendar.isSelected && index >= 4) {
                mRecyclerView.scrollToPosition(index)
            }
        }

        // Single selection: the tapped position is set true and every other item false before the
        // whole list is redrawn.
        adapter?.setOnItemClickListener { _, _, position ->
            months.forEachIndexed { index, monthItem ->
                if (index == position) {
                    monthItem.isSelected = true
                } else {
                    monthItem.isSelected = false
                }
            }
            adapter?.notifyDataSetChanged()

            // The first component of the tapped item's month is used as the offset passed to
            // DateUtils.
            val intervalTime = months[position].month.first
            getIntervalTime(intervalTime)
        }

    }

    /**
     * With no value, start is today and end is offset from it by intervalTime; when today is a
     * disabled day, the start picker opens instead. If only an end exists, start is derived with
     * -intervalTime. Otherwise end is recomputed from start and replaces any existing end.
     */
    private fun getIntervalTime(intervalTime: Int) {
        //为空
        if (value == null && DateUtils.containsDay(disableCalendars, Date())) {
            showDatePickerDialog(true, miniDate, null)
        } else if (value == null) {
            setStartValue(Date())
            setEndValue(DateUtils.getDateStrLastMonthDate(Date(), intervalTime))
        } else {
            if (value!!.startDate == null && value!!.endDate != null) {
                setStartValue(DateUtils.getDateStrLastMonthDate(value!!.endDate, -intervalTime))
            } else {
                setEndValue(DateUtils.getDateStrLastMonthDate(value!!.startDate, intervalTime))
            }
        }
    }

    private fun setStartValue(startDate: Date) {
        // When a value exists, its field is set in place and a new DoubleDate is then assigned, so
        // value is always reassigned rather than only mutated.
        val v = value ?: DoubleDate()
        v.startDate = startDate
        value = DoubleDate(v.startDate, v.endDate)
        reload()
    }

    private fun setEndValue(endDate: Date) {
        val v = value ?: DoubleDate()
        v.endDate = endDate
        value = DoubleDate(v.startDate, v.endDate)
        reload()
    }

    private fun showDatePickerDialog(isStart: Boolean, minPickerDate: Date?, maxPickerDate: Date?) {
        // The picker opens on the side's current date, or today when that side or the whole value
        // is empty.
        val calendar = Calendar.getInstance()
        if (value != null) {
            val startDate = value!!.startDate
            val endDate = value!!.endDate
            if (isStart) {
                calendar.time = startDate ?: Date()
            } else {
                calendar.time = endDate ?: Date()
            }
        } else {
            calendar.time = Date()
        }

        // Only year, month and day are overwritten, so the time of day comes from the seed date
        // (the existing date or the current time).
        val dialog = DatePickerDialog.newInstance(
            { _, year, monthOfYear, dayOfMonth ->
                calendar.apply {
                    set(Calendar.YEAR, year)
                    set(Calendar.MONTH, monthOfYear)
                    set(Calendar.DAY_OF_MONTH, dayOfMonth)
                }
                if (isStart) {
                    setStartValue(calendar.time)
                } else {
                    setEndValue(calendar.time)
                }
                // A manual pick deselects all month items, so no preset stays highlighted after a
                // custom date.
                months.forEach {
                    it.isSelected = false
                }
                adapter?.notifyDataSetChanged()
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // Each bound is applied only when non-null; a null bound leaves that side of the picker
        // open.
        minPickerDate?.let {
            val minCal = Calendar.getInstance().apply {
                time = minPickerDate
            }
            dialog.minDate = minCal
        }
        maxPickerDate?.let {
            val maxCal = Calendar.getInstance().apply {
                time = maxPickerDate
            }
            dialog.maxDate = maxCal
        }


        disableCalendars?.let {
            dialog.disabledDays = it
        }

        // Requires context to be an Activity, because the dialog is shown with the framework
        // fragmentManager.
        dialog.show((context as Activity).fragmentManager, "contract_time")
    }

    /**
     * The builder setters return this for chaining and take effect on the next convert.
     */
    fun setDateFormatter(dateFormatter: String): DoubleDatePickerElement2 {
        this.dateFormatter = dateFormatter
        return this
    }

    fun setStartTitle(startTitle: String): DoubleDatePickerElement2 {
        this.startTitle = startTitle
        return this
    }

    fun setEndTitle(endTitle: String): DoubleDatePickerElement2 {
        this.endTitle = endTitle
        return this
    }

    fun setMiniDate(miniDate: Date): DoubleDatePickerElement2 {
        this.miniDate = miniDate
        return this
    }

    fun setMaxDate(maxDate: Date): DoubleDatePickerElement2 {
        this.maxDate = maxDate
        return this
    }

    fun setDisableCalendars(disableCalendars: Array<Calendar>): DoubleDatePickerElement2 {
        this.disableCalendars = disableCalendars
        return this
    }

    fun setStartDisable(startDisable: Boolean): DoubleDatePickerElement2 {
        this.startDisable = startDisable
        return this
    }

    fun setEndDisable(endDisable: Boolean): DoubleDatePickerElement2 {
        this.endDisable = endDisable
        return this
    }

    /**
     * A new SimpleDateFormat with the default locale is created per call, so the pattern from
     * setDateFormatter is applied each time.
     */
    private fun Date.format(format: String = "yyyy-MM-dd"): String =
        SimpleDateFormat(format, Locale.getDefault()).format(this)

    companion object {
        fun newInstance(tag: String, months: List<MonthItem>): DoubleDatePickerElement2 =
            DoubleDatePickerElement2(tag, months)
    }

}
