package com.brarato.modules.filtermenu.ui.view

import android.content.Context
import com.brarato.filter.elements.FilterView
import com.brarato.modules.filtermenu.ui.view.filterview.FilterSignatoryView

/**
 * Filters of the bill lists; the (id, name) lists with 全部 first are built as the meter lists' floor filter is.
 */
object FilterViewsBill {

    /**
     * 时间：how soon the bill (or the move) is due, in days from today.
     */
    fun createFilterViewTime(context: Context, titleName: String = "时间", key: String = "days"): FilterView<Pair<Int, String>> =
        FilterViewMeter.createMeterFloor(context, titleName, key, listOf(0 to "今天", 3 to "3天内", 7 to "7天内", 15 to "15天内", 30 to "30天内"))

    /**
     * 账单类型：rent, deposit or other charges.
     */
    fun createFilterViewBillType(context: Context, titleName: String = "账单类型", key: String = "billType"): FilterView<Pair<Int, String>> =
        FilterViewMeter.createMeterFloor(context, titleName, key, listOf(1 to "租金", 2 to "押金", 3 to "其他费用"))

    /**
     * 签约人：an employee, searched by name.
     */
    fun createFilterViewSignatory(context: Context, titleName: String = "签约人"): FilterView<Pair<Int, String>> =
        FilterSignatoryView.create(context, titleName)
}
