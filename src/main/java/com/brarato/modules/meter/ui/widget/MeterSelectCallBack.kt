package com.brarato.modules.meter.ui.widget

/**
 * 抄表筛选：existCurrentMonth 0 不限、1 本月未抄、2 本月已抄；deliveryStatus 0 不限、1 已交割、2 待交割
 */
interface MeterSelectCallBack {
    fun onSelected(existCurrentMonth: Int, deliveryStatus: Int)
}
