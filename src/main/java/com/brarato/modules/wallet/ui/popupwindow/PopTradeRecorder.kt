/*
 * Fills the popup with one row that clears the filter plus one row per department or employee, and
 * marks the row that matches requestMap. A tap copies requestMap without departmentId and
 * employeeId, adds the row's own pair, posts the copy in an ActivityEvent and dismisses: {page=1,
 * departmentId=5} plus employee 12 gives {page=1, employeeId=12}.
 */
package com.brarato.modules.wallet.ui.popupwindow

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.brarato.R
import com.brarato.base.context.LifeCycle
import com.brarato.base.widget.popupwindow.BasePop
import com.brarato.enumpackage.EventBusEnum
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.entity.response.DepartLevel
import org.greenrobot.eventbus.EventBus

/**
 * 交易记录的部门筛选：点一个部门（或员工），带着原有条件发出 EVENTBUS_FILTER_TRADE_RECORDER；
 * 「全部部门」去掉部门与员工条件
 */
class PopTradeRecorder(
        private val requestMap: Map<String, Any>,
        private val departLevels: List<List<DepartLevel>>?
) : BasePop(LifeCycle.stackTop(), R.layout.pop_trade_recorder) {

    override fun initPop(popupView: View, popupWindow: PopupWindow) {
        val list = popupView.findViewById<LinearLayout>(R.id.departList)
        fun add(title: String, key: String?, value: Any?) {
            val item = LayoutInflater.from(activity).inflate(R.layout.item_pop_trade_recorder, list, false) as TextView
            item.text = title
            // Values are compared as strings, so an Int 5 in the map matches a value printing as
            // 5; the first row is selected only when neither key is set.
            val checked = if (key == null) !requestMap.containsKey("departmentId") && !requestMap.containsKey("employeeId")
            else requestMap[key]?.toString() == value.toString()
            item.isSelected = checked
            item.setOnClickListener {
                val map = requestMap.filterKeys { it != "departmentId" && it != "employeeId" }.toMutableMap()
                if (key != null && value != null) map[key] = value
                EventBus.getDefault().post(ActivityEvent(EventBusEnum.EVENTBUS_FILTER_TRADE_RECORDER, map))
                popupWindow.dismiss()
            }
            list.addView(item)
        }
        add("全部部门", null, null)
        departLevels.orEmpty().flatten().filter { it.name != "不限" }.forEach {
            // An employeeId above 0 makes an employee row. Otherwise it is a department row,
            // titled reserve2 or, if that is empty, name, and filtering by originId or, if that is
            // null, id.
            if (it.employeeId > 0) add("${it.reserve2}", "employeeId", it.employeeId)
            else add(it.reserve2.ifEmpty { it.name.orEmpty() }, "departmentId", it.originId ?: it.id)
        }
    }
}
