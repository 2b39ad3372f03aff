/*
 * Provides a form element for choosing a start and an end date, either by tapping each date to
 * open a DatePickerDialog or by tapping a month-length item in a horizontal list that derives the
 * missing date. convert binds the view and wires both paths. List taps go through getIntervalTime,
 * and picker results go straight to setStartValue or setEndValue, each of which stores a new
 * DoubleDate and calls reload(). The chained setters at the end must run before convert or before
 * a dialog opens for their values to be used. Shielded ranges are passed to the nested
 * RangeLimiter as JSON, and the picker asks it about each day.
 */
package com.brarato.modules.contract_tenant.element

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.date.DateRangeLimiter
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.GsonType
import com.brarato.ext.format
import com.brarato.ext.toDate
import com.brarato.form.adapter.DatePickerAdapter
import com.brarato.form.model.Element
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.MonthItem
import com.brarato.form.utils.DateUtils
import com.brarato.form.utils.TextViewUtil
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import java.lang.reflect.Type
import java.util.Calendar
import java.util.Date

/**
 * The isSelected flags of the months items are changed in place by list taps and by picker
 * results, so every holder of this list sees the current selection.
 */
class RangeElement(tag: String, val months: List<MonthItem>) : Element<DoubleDate>(tag) {

    companion object {
        fun newInstance(tag: String, months: List<MonthItem>) = RangeElement(tag, months)
    }

    private var startTitle: String = "开始时间"
    private var endTitle: String = "结束时间"

    /**
     * miniDate only bounds the start picker and maxDate only the end picker. The other bound of
     * each picker is the opposite side's current value, so start cannot pass end.
     */
    private var miniDate: Date? = null
    private var maxDate: Date? = null
    private var disableCalendars: Array<Calendar>? = null

    /**
     * When a flag is true, that value is drawn in the light color and tapping it does nothing.
     */
    private var startDisable: Boolean = false
    private var endDisable: Boolean = false

    /**
     * Read only when a dialog opens, so a change takes effect on the next tap.
     */
    var disableRanges: List<ShieldDatesResponse>? = null

    /**
     * Used only to display the values. RangeLimiter always parses with "yyyy-MM-dd".
     */
    private var dateFormatter: String = "yyyy-MM-dd"

    /**
     * Recreated on every convert call around the same months list.
     */
    private var adapter: DatePickerAdapter? = null

    init {
        layoutId = R.layout.form_double_date_element_2
    }

    override fun convert(helper: BaseViewHolder) { with(helper) {
        super.convert(this)
        adapter = DatePickerAdapter(context, months)

        setText(R.id.start_title, startTitle).setText(R.id.end_title, endTitle)

        val startValueView = helper.getView<TextView>(R.id.start_value)
        val endValueView = helper.getView<TextView>(R.id.end_value)

        startValueView.setTextColor(ContextCompat.getColor(context, if (startDisable) R.color.fontLight else R.color.fontDark))
        endValueView.setTextColor(ContextCompat.getColor(context, if (endDisable) R.color.fontLight else R.color.fontDark))

        TextViewUtil.addStarOnText(helper.getView(R.id.start_title), ContextCompat.getColor(context, R.color.alert))
        // The start title always gets the star, but the end title gets it only when rules is not
        // empty.
        if (!rules.isEmpty()) {
            TextViewUtil.addStarOnText(helper.getView(R.id.end_title), ContextCompat.getColor(context, R.color.alert))
        }

        startValueView.text = value?.startDate?.format(dateFormatter) ?: "请选择"
        endValueView.text = value?.endDate?.format(dateFormatter) ?: "请选择"

        startValueView.setOnClickListener {
            if (startDisable) return@setOnClickListener
            showDatePickerDialog(true, miniDate, value?.endDate)
        }

        endValueView.setOnClickListener {
            if (endDisable) return@setOnClickListener
            showDatePickerDialog(false, value?.startDate, maxDate)
        }

        // If a selected item sits at index 4 or later, the list scrolls to it. With several
        // selected, the last one wins because each scroll replaces the one before.
        helper.getView<RecyclerView>(com.brarato.jinxiu.R.id.recyclerView).also {
            it.layoutManager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
            it.adapter = adapter
        }.apply {
            months.forEachIndexed { index, monthItem ->
                if (monthItem.isSelected) {
                    if (index >= 4) scrollToPosition(index)
                }
            }
        }
        // A tap selects only that item, then uses the first component of its month, as an Int, as
        // the number of months for getIntervalTime.
        adapter?.setOnItemClickListener { _, _, position ->
            months.forEachIndexed { index, monthItem -> monthItem.isSelected = index == position }
            adapter?.notifyDataSetChanged()

            getIntervalTime(months[position].month.first.toInt())
        }
    } }

    /**
     * If only the end is set, passes -interval to shift the end back into a start. Otherwise it
     * shifts the start forward into an end. With no value at all and an interval of 6, start
     * becomes now and end becomes the result for (now, 6), which causes two reloads.
     */
    private fun getIntervalTime(interval: Int) {
        value?.run {
            if (startDate == null && endDate != null) {
                DateUtils.getDateStrLastMonthDate(endDate, -interval).also { setStartValue(it) }
            } else {
                DateUtils.getDateStrLastMonthDate(startDate, interval).also { setEndValue(it) }
            }
        } ?: kotlin.run {
            Date().also { setStartValue(it) }
            val endDate = DateUtils.getDateStrLastMonthDate(Date(), interval)
            setEndValue(endDate)
        }
    }

    /**
     * apply changes the existing object, then run copies it into a new DoubleDate, so value is
     * always given a fresh instance.
     */
    private fun setStartValue(startDate: Date) {
        value = (value ?: DoubleDate()).apply { this.startDate = startDate }
            .run { DoubleDate(this.startDate, endDate) }
        reload()
    }

    private fun setEndValue(endDate: Date) {
        value = (value ?: DoubleDate()).apply { this.endDate = endDate }
            .run { DoubleDate(this.startDate, this.endDate) }
        reload()
    }

    /**
     * The calendar starts at the chosen side's current date, or at today if that side is unset.
     * The callback writes year, month and day into that same calendar, so the time of day is kept
     * from the starting date.
     */
    private fun showDatePickerDialog(isStart: Boolean, minPickerDate: Date?, maxPickerDate: Date?) {
        val calendar = Calendar.getInstance().apply {
            value?.run {
                if (isStart) {
                    time = startDate ?: Date()
                } else {
                    time = endDate ?: Date()
                }
            } ?: kotlin.run {
                time = Date()
            }
        }

        val datePicker = DatePickerDialog.newInstance({ view, year, monthOfYear, dayOfMonth ->
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, monthOfYear)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            if (isStart) setStartValue(calendar.time) else setEndValue(calendar.time)

            // A manual pick clears every list selection and refreshes the list.
            months.forEach { it.isSelected = false }
            adapter?.notifyDataSetChanged()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))

        minPickerDate?.let {
            datePicker.minDate = Calendar.getInstance().apply { time = minPickerDate }
        }

        maxPickerDate?.let {
            datePicker.maxDate = Calendar.getInstance().apply { time = it }
        }

        disableCalendars?.let {
            datePicker.disabledDays = it
        }

        // Only the JSON string goes into the limiter, which lets writeToParcel store it as a
        // single string.
        disableRanges?.let { disableRanges ->
            val json = Gson().toJson(disableRanges)
            datePicker.setDateRangeLimiter(RangeLimiter(json))
        }

        datePicker.setAccentColor(ThemeCache.primary)
        datePicker.setOkColor(ThemeCache.primary)
        datePicker.setCancelColor(ThemeCache.primary)

        // Needs context to be an Activity and uses its framework fragmentManager.
        datePicker.show((context as Activity).fragmentManager, "contract_time")
    }

    /**
     * The JSON is parsed again on every isOutOfRange call. A null string blocks nothing, and an
     * empty string gives an empty list.
     */
    class RangeLimiter(val json: String?) : DateRangeLimiter {
        override fun isOutOfRange(year: Int, month: Int, day: Int): Boolean {
            if (json == null) return false
            val current = Calendar.getInstance().also {
                it[Calendar.YEAR] = year
                it[Calendar.MONTH] = month
                it[Calendar.DAY_OF_MONTH] = day
            }

            val data: ArrayList<ShieldDatesResponse> = if (json.isEmpty()) ArrayList() else
                Gson().fromJson(json, GsonType(ArrayList::class.java, arrayOf<Type>(ShieldDatesResponse::class.java)))

            // A day is out of range if any shielded range contains it.
            return data.map { compare(current, it) }.contains(true)
        }

        // The end of a shielded range is moved one day later so that the end date itself is blocked too
        private fun compare(current: Calendar, response: ShieldDatesResponse): Boolean {
            val start = response.startDate?.toCalendar()
            val end = response.endDate?.toCalendar()?.apply { add(Calendar.DATE, 1) }
            // current keeps the present time of day while parsed bounds sit at midnight. For a
            // range from 2024-03-01 to 2024-03-03, end becomes 03-04 00:00, so 03-01 through 03-03
            // are blocked and 03-04 is allowed. With only one bound, the test is after start or
            // before end plus one day.
            return if (start != null && end != null) {
                !(current <= start || current >= end)
            } else {
                (start != null && current > start) || (end != null && current < end)
            }
        }

        /**
         * Returns the day unchanged.
         */
        override fun setToNearestDate(day: Calendar): Calendar {
            return day
        }

        /**
         * The year limits here and the dates below span 100 years either side of the current year.
         */
        override fun getMaxYear(): Int {
            return Calendar.getInstance().get(Calendar.YEAR) + 100
        }

        override fun getMinYear(): Int {
            return Calendar.getInstance().get(Calendar.YEAR) - 100
        }

        override fun getStartDate(): Calendar {
            return Calendar.getInstance().apply {
                this[Calendar.YEAR] = get(Calendar.YEAR) - 100
            }
        }

        override fun getEndDate(): Calendar {
            return Calendar.getInstance().apply {
                this[Calendar.YEAR] = get(Calendar.YEAR) + 100
            }
        }

        /**
         * If the string does not parse as "yyyy-MM-dd", the calendar stays at the current moment.
         */
        private fun String.toCalendar() = Calendar.getInstance().also {
            toDate("yyyy-MM-dd")?.let { date ->
                it.time = date
            }
        }

        /**
         * Only json is written, and the Parcel constructor reads it back in the same order.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(json)
        }

        override fun describeContents() = 0

        constructor(`in`: Parcel) : this(`in`.readString())

        companion object CREATOR : Parcelable.Creator<RangeLimiter> {
            override fun createFromParcel(parcel: Parcel) = RangeLimiter(parcel)
            override fun newArray(size: Int): Array<RangeLimiter?> = arrayOfNulls(size)

        }
    }


    /**
     * Each setter returns this for chaining. Values are read when convert runs or when a dialog
     * opens.
     */
    fun setDateFormatter(dateFormatter: String) = this.apply {
        this.dateFormatter = dateFormatter
    }


    fun setStartTitle(startTitle: String) = this.apply {
        this.startTitle = startTitle
    }

    fun setEndTitle(endTitle: String) = this.apply {
        this.endTitle = endTitle
    }

    fun setMiniDate(miniDate: Date) = this.apply {
        this.miniDate = miniDate
    }

    fun setMaxDate(maxDate: Date) = this.apply {
        this.maxDate = maxDate
    }


    fun setDisableCalendars(disableCalendars: Array<Calendar>) = this.apply {
        this.disableCalendars = disableCalendars
    }

    fun setStartDisable(startDisable: Boolean) = this.apply {
        this.startDisable = startDisable
    }

    fun setEndDisable(endDisable: Boolean) = this.apply {
        this.endDisable = endDisable
    }

    fun setDisableRange(disableRanges: List<ShieldDatesResponse>?) = this.apply {
        this.disableRanges = disableRanges
    }

}
