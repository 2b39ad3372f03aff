/*
 * Implements a filter row for a contract date range: a date-type picker plus start and end date
 * pickers, all feeding one TimeRange value. Each pick copies the current value, or an empty
 * TimeRange, with one field changed. It stores the result without a value-change notice and then
 * calls reload, so convert redraws the labels from the new value. Start and end are set
 * independently of each other.
 */
package com.brarato.modules.filtermenu.ui.form.element.other

import android.app.DatePickerDialog
import android.widget.TextView
import com.brarato.R
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.ext.format
import com.brarato.form.model.Element
import com.chad.library.adapter.base.BaseViewHolder
import java.util.Calendar

/**
 * A contract date filter: which date of the contract (dateType) and the range it falls in.
 */
class FilterContractTimeRangeElement private constructor(tag: String) :
    Element<FilterContractTimeRangeElement.TimeRange>(tag, 1907506981) {

    /**
     * dateType 1 签约日期, 2 起租日期, 3 到期日期; the dates as yyyy-MM-dd.
     */
    data class TimeRange(val dateType: Int?, val startDate: String?, val endDate: String?)

    companion object {
        fun createInstance(tag: String): FilterContractTimeRangeElement = FilterContractTimeRangeElement(tag)

        /**
         * Pairs each dateType code with its label. The picker shows the labels in this order, so
         * index i selects types[i].first. For example, index 2 gives 3, 到期日期.
         */
        private val types = listOf(1 to "签约日期", 2 to "起租日期", 3 to "到期日期")
    }

    init {
        setLayoutId(R.layout.view_filter_time_range)
        setDecoration(false)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        // With no value yet, the row draws as all unset: 不限, 开始日期 and 结束日期.
        val range = value ?: TimeRange(null, null, null)
        val typeTxt = helper.getView<TextView>(R.id.tv_value)
        val startTxt = helper.getView<TextView>(R.id.tv_start)
        val endTxt = helper.getView<TextView>(R.id.tv_end)
        helper.getView<TextView>(com.brarato.jinxiu.R.id.tv_title).text = "合同时间"
        // A dateType that is not in types also shows 不限.
        typeTxt.text = types.firstOrNull { it.first == range.dateType }?.second ?: "不限"
        startTxt.text = range.startDate ?: "开始日期"
        endTxt.text = range.endDate ?: "结束日期"
        // Changes only dateType. copy keeps the dates already chosen.
        typeTxt.setOnClickListener {
            SinglePicker(context, types.map { it.second }).show { index, _ ->
                setValueWithOutValueChange((value ?: TimeRange(null, null, null)).copy(dateType = types[index].first))
                reload()
            }
        }
        // Each date label sets only its own end of the range. copy keeps the other two fields.
        startTxt.setOnClickListener { pickDate { setValueWithOutValueChange((value ?: TimeRange(null, null, null)).copy(startDate = it)) } }
        endTxt.setOnClickListener { pickDate { setValueWithOutValueChange((value ?: TimeRange(null, null, null)).copy(endDate = it)) } }
    }

    /**
     * Opens on today's date. The chosen day is formatted by the format extension and stored
     * through the picked callback.
     */
    private fun pickDate(picked: (String) -> Unit) {
        val c = Calendar.getInstance()
        DatePickerDialog(context, { _, y, m, d ->
            c.set(y, m, d)
            picked(c.time.format())
            // Runs after picked has stored the date, so the redraw sees the new value.
            reload()
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
    }
}
