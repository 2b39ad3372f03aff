package com.brarato.modules.filtermenu.ui.view

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.brarato.ext.firstDayOfMonth
import com.brarato.ext.format
import com.brarato.ext.lastDayOfMonth
import com.brarato.filter.elements.FilterView
import com.brarato.filter.elements.ListFilterView
import com.brarato.modules.approval.ui.widget.EstateFilterView
import com.brarato.modules.estate.Estate
import java.util.Date

object FilterViewMeter {

    /**
     * 仪表类型
     */
    fun createMeterType(context: Context, titleName: String = "仪表" , key: String = "type") =
        ListFilterView.createInstance<Pair<Int, String>>(
            context, 0
        )
            .setOptions(
                listOf(
                    Pair(2, "电"),
                    Pair(1, "冷水"),
                    Pair(4, "热水"),
                    Pair(3, "煤")
                )
            ).setNeedAll(true)
            .setOptionToString { it.second }
            .setDisplayValue { it.second }
            .setValueToServer { hashMapOf(key to it?.first) }
            .setTitle(titleName)
            .build()

    /**
     * 抄表日：上月或本月的起止日期
     */
    fun createMeterDate(context: Context,titleName: String = "抄表日" ) = ListFilterView.createInstance<Pair<Int, String>>(
        context, 0
    ).apply {
        setOptions(
            listOf(
                Pair(1, "上月抄表"),
                Pair(2, "本月抄表")
            )
        ).setNeedAll(true)
            .setOptionToString { it.second }
            .setDisplayValue { it.second }
            .setValueToServer {
                // The date range is computed each time this lambda runs, so it follows the current
                // month rather than the month when the option was picked. A null or unmatched
                // selection sends both dates as null.
                val (startDate, endDate) = when (it?.first) {
                    // An offset of -1 moves to the previous month, giving its first and last day.
                    1 -> Date().firstDayOfMonth(-1).format() to Date().lastDayOfMonth(
                        -1
                    ).format()

                    2 -> Date().firstDayOfMonth().format() to Date().lastDayOfMonth().format()

                    else -> null to null
                }
                // Both keys are always present, even when their values are null.
                hashMapOf(
                    "startDate" to startDate,
                    "endDate" to endDate,
                )
            }
        setTitle(titleName)
    }.build()

    /**
     * 签约状态：1 签约房，2 空置房
     */
    fun createMeterSignStatus(
        context: Context,
        titleName: String = "签约",
        key: String = "signingStatus"
    ) =
        ListFilterView.createInstance<Pair<Int, String>>(
            context, 0
        ).apply {
            setOptions(
                listOf(
                    Pair(1, "签约房"),
                    Pair(2, "空置房")
                )
            )
                .setOptionToString { it.second }
                .setDisplayValue { it.second }
                .setValueToServer {
                    hashMapOf(key to it?.first)
                }
            setTitle(titleName)
            // The default is compared as a Pair value, so it must match an option's id and label
            // to show as selected.
            setValue(Pair(1, "签约房"))
        }.build()

    fun createMeterFloor(
        context: Context,
        titleName: String = "楼层",
        key: String = "floor",
        options: List<Pair<Int, String>>
    ) = ListFilterView.createInstance<Pair<Int, String>>(context, 0).apply {
        setNeedAll(true)
        setOptions(options)
            .setOptionToString { it.second }
            .setDisplayValue { it.second }
            .setValueToServer {
                // With no option chosen, the key is still sent, mapped to null.
                hashMapOf(key to it?.first)
            }
        setTitle(titleName)
    }.build()


    fun createMeterTypeVariable(
        context: Context, titleName: String = "仪表类型",
        key: String = "type",
        options: List<Pair<Int, String>>,
        defaultValue: Pair<Int, String>?
    ) =
        ListFilterView.createInstance<Pair<Int, String>>(context, 0).apply {
            setNeedAll(false)
            setOptions(options)
                .setOptionToString { it.second }
                .setDisplayValue { it.second }
                .setValueToServer {
                    hashMapOf(key to it?.first)
                }
            setTitle(titleName)
            // A null default leaves this filter with no preselected option.
            setValue(defaultValue)
        }.build()

    /**
     * The "全部小区" entry shows the filter title instead of its own name. The server still receives
     * its id.
     */
    fun createApprovalEstate(
        context: FragmentActivity,
        isApproval: Boolean,
        titleName: String = "小区",
        key: String = "estateId"
    ): FilterView<Estate> =
        EstateFilterView.createInstance(context, 0, isApproval)
            .setTitle(titleName)
            .setValueToServer { hashMapOf(key to it?.id) }
            .setDisplayValue { if (it.name == "全部小区") titleName else it.name }
}
