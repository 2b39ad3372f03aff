/*
 * Fills a popup list with device filter rows. Every device type gets a connection-status row. A
 * second row is added by type: battery for locks, power supply for electric meters, and water
 * supply for water and hot-water meters. Each row carries a title, on and off labels and the
 * device type. DeviceFilterTypeAdapter renders the rows, and the popup is built from
 * LifeCycle.stackTop() with a RecyclerView layout.
 */
package com.brarato.modules.meter.ui.widget.popupwindow

import android.view.View
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brarato.R
import com.brarato.base.context.LifeCycle
import com.brarato.base.widget.popupwindow.BasePop
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.modules.meter.ui.adapter.DeviceFilterTypeAdapter
import com.brarato.service.entity.DeviceFilterBean
import com.brarato.ui.adapter.decoration.CustomDividerDecoration

class PopDeviceType(val type: DeviceTypeEnum) : BasePop(LifeCycle.stackTop(), R.layout.layout_recycleview) {

    override fun initPop(popupView: View, popupWindow: PopupWindow) {
        val connectStatus = DeviceFilterBean().apply {
            title = "连接状态"
            rbOn = "在线"
            rbOff = "离线"
            deviceTypeEnum = type
        }
        // The connection row always comes first, so the type-specific row is second when present.
        val typeList: MutableList<DeviceFilterBean> = mutableListOf(connectStatus)
        // Used as a statement with no else branch, so any other type shows only the connection
        // row.
        when (type) {
            DeviceTypeEnum.DEVICE_TYPE_LOCK -> {
                typeList.add(DeviceFilterBean().apply {
                    title = "电量状态"
                    rbOn = "正常"
                    rbOff = "低电"
                    deviceTypeEnum = type
                })
            }
            DeviceTypeEnum.DEVICE_TYPE_ELECTRIC -> {
                typeList.add(DeviceFilterBean().apply {
                    title = "供电状态"
                    rbOn = "正常"
                    rbOff = "断电"
                    deviceTypeEnum = type
                })
            }
            // Water and hot water share one row with the same labels.
            DeviceTypeEnum.DEVICE_TYPE_WATER, DeviceTypeEnum.DEVICE_TYPE_HOT_WATER -> {
                typeList.add(DeviceFilterBean().apply {
                    title = "供水状态"
                    rbOn = "正常"
                    rbOff = "断水"
                    deviceTypeEnum = type
                })
            }
        }

        popupView.findViewById<RecyclerView>(com.brarato.jinxiu.R.id.recyclerView).run {
            // Uses the activity held by BasePop for the vertical layout manager.
            layoutManager = LinearLayoutManager(activity)
            // Passes 16f to the divider decoration as is.
            addItemDecoration(CustomDividerDecoration(16f))
            adapter = DeviceFilterTypeAdapter(typeList)
        }
    }

}
