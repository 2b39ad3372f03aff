package com.brarato.modules.filtermenu.ui.view

import android.content.Context
import com.brarato.filter.elements.FilterView
import com.brarato.filter.elements.ListFilterView
import com.brarato.modules.filtermenu.ui.view.filterview.FilterSignatoryView

/**
 * Filters of the bill lists.
 */
object FilterViewsBill {

    /**
     * 时间：how soon the bill (or the move) is due, in days from today.
     */
    fun createFilterViewTime(context: Context, titleName: String = "时间", key: String = "days"): FilterView<Pair<Int, String>> =
        ListFilterView.createInstance<Pair<Int, String>>(context, 0)
            .setOptions(listOf(0 to "今天", 3 to "3天内", 7 to "7天内", 15 to "15天内", 30 to "30天内"))
            .setNeedAll(true)
            .setOptionToString { it.second }
            .setDisplayValue { it.second }
            .setValueToServer { hashMapOf(key to it?.first) }
            .setTitle(titleName)
            .setValue(null)
            .build()

    /**
     * 账单类型：rent, deposit or other charges.
     */
    fun createFilterViewBillType(context: Context, titleName: String = "账单类型", key: String = "billType"): FilterView<Pair<Int, String>> =
        ListFilterView.createInstance<Pair<Int, String>>(context, 0)
            .setOptions(listOf(1 to "租金", 2 to "押金", 3 to "其他费用"))
            .setNeedAll(true)
            .setOptionToString { it.second }
            .setDisplayValue { it.second }
            .setValueToServer { hashMapOf(key to it?.first) }
            .setTitle(titleName)
            .setValue(null)
            .build()

    /**
     * 签约人：an employee, searched by name.
     */
    fun createFilterViewSignatory(context: Context, titleName: String = "签约人"): FilterView<Pair<Int, String>> =
        FilterSignatoryView.create(context, titleName)
}
