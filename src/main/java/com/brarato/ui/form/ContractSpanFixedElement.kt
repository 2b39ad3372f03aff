/*
 * Form element whose value is a DoubleDate of start and end. The start comes from a
 * DatePickerDialog that blocks the disableCalendars days, and the span from a horizontal list of
 * MonthItems. Each change of either goes through setStart, which derives the end from the selected
 * item. The months list is shared with DatePickerAdapter, and its isSelected flags alone record
 * the chosen span.
 */
package com.brarato.ui.form

import android.app.Activity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.format
import com.brarato.form.R
import com.brarato.form.adapter.DatePickerAdapter
import com.brarato.form.model.Element
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.MonthItem
import com.brarato.form.utils.DateUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.Calendar
import java.util.Date

/**
 * The term of a contract when the company fixes its spans (固定租期): the start date is picked, the
 * span from the fixed ones, and the end follows from both; it is never picked by hand. Days on
 * which the house is already let (disableCalendars) cannot be picked as the start.
 */
class ContractSpanFixedElement private constructor(tag: String, private val months: List<MonthItem>) :
    Element<DoubleDate>(tag, 1631470588) {

    /** Days the start may not fall on. */
    var disableCalendars: Array<Calendar>? = null

    private var startTitle = "开始时间"
    private var endTitle = "结束时间"
    private var adapter: DatePickerAdapter? = null

    init {
        layoutId = R.layout.form_double_date_element_2
    }

    /**
     * Returns this, so titles can be chained after newInstance.
     */
    fun setStartTitle(startTitle: String): ContractSpanFixedElement {
        this.startTitle = startTitle
        return this
    }

    fun setEndTitle(endTitle: String): ContractSpanFixedElement {
        this.endTitle = endTitle
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.setText(R.id.start_title, startTitle).setText(R.id.end_title, endTitle)
        val startField = helper.getView<TextView>(R.id.start_value)
        val endField = helper.getView<TextView>(R.id.end_value)
        startField.text = value?.startDate?.format() ?: "请选择"
        // Until a span is chosen the end reads 请选择时长, because setStart stores a null end while no
        // item is selected.
        endField.text = value?.endDate?.format() ?: "请选择时长"
        startField.setTextColor(ContextCompat.getColor(context, if (isDisabled) R.color.fontLight else R.color.fontDark))
        // The end always uses the light colour, even when enabled, because it is only derived and
        // never edited.
        endField.setTextColor(ContextCompat.getColor(context, R.color.fontLight))
        startField.setOnClickListener { if (!isDisabled) pickStart() }

        // A new adapter is built on each bind over the same months list, so the chosen span
        // survives rebinds through the items' isSelected flags.
        val adapter = DatePickerAdapter(context, months)
        this.adapter = adapter
        val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            if (isDisabled) return@setOnItemClickListener
            // Exactly one item ends up selected: the one at the tapped position.
            months.forEachIndexed { index, item -> item.isSelected = index == position }
            adapter.notifyDataSetChanged()
            val start = value?.startDate
            // With no start yet, choosing a span takes today as the start, unless today is a
            // blocked day, in which case the date dialog opens. With a start already set, the end
            // is recomputed for the new span.
            if (start == null && DateUtils.containsDay(disableCalendars, Date())) pickStart() else setStart(start ?: Date())
        }
    }

    /** Stores the start and the end that the chosen span gives (none while no span is chosen). */
    private fun setStart(start: Date) {
        // The first element of the selected item's month goes with the start to
        // DateUtils.getDateStrLastMonthDate to compute the end; with no selected item the end is
        // null.
        val span = months.firstOrNull { it.isSelected }?.month?.first
        value = DoubleDate(start, span?.let { DateUtils.getDateStrLastMonthDate(start, it) })
    }

    private fun pickStart() {
        val calendar = Calendar.getInstance()
        // The dialog opens on the current start, or on today when there is none.
        calendar.time = value?.startDate ?: Date()
        val dialog = DatePickerDialog.newInstance(
            { _, year, month, day ->
                calendar.set(year, month, day)
                // set(year, month, day) changes only the date fields, so the time of day stays
                // that of the old start or of now.
                setStart(calendar.time)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // Without disableCalendars, every day can be picked.
        disableCalendars?.let { dialog.disabledDays = it }
        dialog.accentColor = ThemeCache.primary
        // The dialog is shown through the Activity's framework fragmentManager, so context must be
        // an Activity for this cast.
        dialog.show((context as Activity).fragmentManager, "contract_span_fixed")
    }

    companion object {
        fun newInstance(tag: String, months: List<MonthItem>): ContractSpanFixedElement =
            ContractSpanFixedElement(tag, months)
    }
}
