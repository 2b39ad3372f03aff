/*
 * Builds the dropdown filter panels for house listings; every factory returns a new FilterView and
 * none of them share state. Each option list factory feeds fixed id-label pairs into a
 * ListFilterView or GridFilterView builder, shows the label, and turns the chosen pair into a
 * server parameter map keyed by id. Each one starts with a null value, so nothing is selected at
 * first. The area filter instead hands its work to FilterBuildingAreaView together with the
 * caller's DropDownMenu.
 */
package com.brarato.modules.filtermenu.ui.view

import android.content.Context

import com.brarato.filter.DropDownMenu
import com.brarato.filter.elements.FilterView
import com.brarato.filter.elements.GridFilterView
import com.brarato.filter.elements.ListFilterView
import com.brarato.modules.filtermenu.ui.view.filterview.CityAreaFilterBean
import com.brarato.modules.filtermenu.ui.view.filterview.FilterBuildingAreaView

object FilterViewsHouse {

    /**
     * The default title is empty, unlike the other factories, and only this filter calls
     * setSort(true).
     */
    fun createFilterSort(context: Context, titleName: String = ""): FilterView<Pair<Int, String>> {
        return ListFilterView.createInstance<Pair<Int, String>>(context, 0)
            .setOptions(
                listOf(
                    0 to "默认排序", 1 to "空置天数从少到多", 2 to "空置天数从多到少",
                    3 to "面积从小到大", 4 to "面积从大到小", 5 to "租金从低到高", 6 to "租金从高到低"
                )
            )
            .setOptionToString { it.second }
            .setDisplayValue { it.second }
            // Option id selects the server sort field and its direction
            .setValueToServer {
                // Both keys are always present. Option 0 or no selection gives null for both.
                // Option 4, for example, gives sortField 1 and sortType 2, while option 5 gives
                // sortField 2 and sortType 1. Odd non-zero ids map to type 1 and even ones to type
                // 2.
                hashMapOf(
                    "sortField" to when (it?.first) {
                        1, 2 -> 3
                        3, 4 -> 1
                        5, 6 -> 2
                        else -> null
                    },
                    "sortType" to when (it?.first) {
                        1, 3, 5 -> 1
                        2, 4, 6 -> 2
                        else -> null
                    }
                )
            }
            .setTitle(titleName)
            .setValue(null)
            .setSort(true)
            .build()
    }

    /**
     * The DropDownMenu has no default and is passed straight through with the title, so the area
     * view gets the menu that hosts it.
     */
    fun createFilterBuildingArea(
        context: Context,
        titleName: String = "区域",
        dropDownMenu: DropDownMenu
    ): FilterView<CityAreaFilterBean> {
        return FilterBuildingAreaView.createInstance(context, titleName, dropDownMenu)
    }

    /**
     * This offers a subset of the ids in createFilterHouseSelfStatus, shown as a list with
     * setNeedAll(true) rather than as a grid.
     */
    fun createFilterHouseStatus(
        context: Context,
        titleName: String = "房源状态",
        key: String = "houseStatus"
    ): FilterView<Pair<Int, String>> {
        return ListFilterView.createInstance<Pair<Int, String>>(context, 0)
            .setOptions(
                listOf(
                    1 to "空房可租",
                    2 to "空房不可租",
                    5 to "在租中"
                )
            )
            .setNeedAll(true)
            .setOptionToString { it.second }
            .setDisplayValue { it.second }
            .setValueToServer {
                // The key comes from the caller and defaults to houseStatus. With no selection the
                // map still holds that key with a null value.
                hashMapOf(
                    key to it?.first
                )
            }
            .setTitle(titleName)
            .setValue(null)
            .build()
    }

    fun createFilterHouseSelfStatus(
        context: Context,
        titleName: String = "房源状态",
        key: String = "houseSelfStatus"
    ): FilterView<Pair<Int, String>> {
        // The ids are not contiguous (1, 2, 5, 6, 16 to 18), so the server receives the pair's
        // first value and never the option's position.
        return GridFilterView.createInstance<Pair<Int, String>>(context, 0)
            .setOptions(
                listOf(
                    1 to "空房可租",
                    2 to "空房不可租",
                    5 to "在租中",
                    6 to "业主退房",
                    16 to "脏房",
                    17 to "维修",
                    18 to "锁房"
                )
            )
            .setOptionToString { it.second }
            .setDisplayValue { it.second }
            .setValueToServer {
                hashMapOf(
                    key to it?.first
                )
            }
            .setTitle(titleName)
            .setValue(null)
            .build()
    }

    /**
     * This uses the same grid pattern as the self status filter, but with a separate id set (7 to
     * 15) sent under houseBizStatus.
     */
    fun createFilterHouseBizStatus(
        context: Context,
        titleName: String = "业务状态",
        key: String = "houseBizStatus"
    ): FilterView<Pair<Int, String>> {
        // The options are not in id order (14 comes before 11, and 10 is last), so the display
        // order follows this list and not the ids.
        return GridFilterView.createInstance<Pair<Int, String>>(context, 0)
            .setOptions(
                listOf(
                    7 to "有欠款",
                    8 to "待收款",
                    9 to "逾期未退房",
                    14 to "退租未结账",
                    11 to "已预定",
                    12 to "将搬入",
                    13 to "租客签约中",
                    15 to "合同待审批",
                    10 to "即将离店"
                )
            )
            .setOptionToString { it.second }
            .setDisplayValue { it.second }
            .setValueToServer {
                hashMapOf(
                    key to it?.first
                )
            }
            .setTitle(titleName)
            .setValue(null)
            .build()
    }

    fun createFilterHouseBizType(
        context: Context,
        titleName: String = "出租类型",
        key: String = "bizType"
    ): FilterView<Pair<Int, String>> {
        // The list order (2, 1, 3) sets the display order, and each option still sends its own id
        // under the bizType key.
        return ListFilterView.createInstance<Pair<Int, String>>(context, 0)
            .setOptions(
                listOf(
                    2 to "合租",
                    1 to "整租",
                    3 to "独栋"
                )
            )
            .setNeedAll(true)
            .setOptionToString { it.second }
            .setDisplayValue { it.second }
            .setValueToServer {
                hashMapOf(
                    key to it?.first
                )
            }
            .setTitle(titleName)
            .setValue(null)
            .build()
    }
}
