/*
 * Binds one device row, deriving labels, units and colors from the item's deviceTypeEnum:
 * swipe-menu action text, meter reading with unit, supply or battery state, and online state. The
 * when blocks compute these values first. One helper chain then applies them and registers clicks
 * on the content and both menu buttons, which reach the hosting screen's item-child click
 * listener. Types outside the four enum cases fall to empty strings and the light font color.
 */
package com.brarato.modules.meter.ui.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.ext.findColor
import com.brarato.modules.meter.service.entity.DeviceListResponse.DataBean.ChildListBean

import java.text.DecimalFormat

class DeviceTypeListAdapter : BaseQuickAdapter<ChildListBean, BaseViewHolder>(R.layout.item_device_layout) {

    override fun convert(helper: BaseViewHolder, item: ChildListBean) {
        // Only meter types get a restore label. Locks and other types get an empty string, and the
        // second menu button is hidden for them below.
        val restoreStatus = when (item.deviceTypeEnum) {
            DeviceTypeEnum.DEVICE_TYPE_ELECTRIC -> {
                "恢复供电"
            }
            DeviceTypeEnum.DEVICE_TYPE_WATER, DeviceTypeEnum.DEVICE_TYPE_HOT_WATER -> {
                "恢复供水"
            }
            else -> {
                ""
            }
        }
        // This suffix is appended to the reading in tv_item_count. It is empty for locks, whose
        // count view is hidden anyway.
        val unitName = when (item.deviceTypeEnum) {
            DeviceTypeEnum.DEVICE_TYPE_ELECTRIC -> {
                "度"
            }
            DeviceTypeEnum.DEVICE_TYPE_WATER, DeviceTypeEnum.DEVICE_TYPE_HOT_WATER -> {
                "吨"
            }
            else -> {
                ""
            }
        }
        // For meters, tripState 1 selects the normal-supply label and any other value, 0 included,
        // the cut-off label. Locks have no trip state, so their slot shows battery state from
        // lowPowerFlag, where 1 selects the sufficient label and anything else the warning.
        val tripStateName = when (item.deviceTypeEnum) {
            DeviceTypeEnum.DEVICE_TYPE_WATER -> {
                if (item.tripState == 1) "正常供水" else "断水"
            }
            DeviceTypeEnum.DEVICE_TYPE_ELECTRIC -> {
                if (item.tripState == 1) "正常供电" else "断电"
            }
            DeviceTypeEnum.DEVICE_TYPE_HOT_WATER -> {
                if (item.tripState == 1) "正常供水" else "断水"
            }
            DeviceTypeEnum.DEVICE_TYPE_LOCK -> {
                if (item.lowPowerFlag == 1) "电量充足" else "低电警告"
            }
            else -> {
                ""
            }
        }
        // The colors follow the same flags as tripStateName, so text and color agree: 1 gives
        // fontLight and any other value gives alert.
        val tripStateColor = when (item.deviceTypeEnum) {
            DeviceTypeEnum.DEVICE_TYPE_WATER, DeviceTypeEnum.DEVICE_TYPE_ELECTRIC, DeviceTypeEnum.DEVICE_TYPE_HOT_WATER -> {
                findColor(if (item.tripState == 1) R.color.fontLight else R.color.alert)
            }
            DeviceTypeEnum.DEVICE_TYPE_LOCK -> {
                findColor(if (item.lowPowerFlag == 1) R.color.fontLight else R.color.alert)
            }
            else -> {
                findColor(R.color.fontLight)
            }
        }
        // setGone shows a view when its flag is true and removes it from layout otherwise. The
        // room address shows for bizType 2 or commonType 1 or 2; with bizType 2 alone its text is
        // empty. The count shows only for non-lock devices with a non-zero meterScale.
        // DecimalFormat("0.##") drops trailing zeros, so 7.0 shows as "7" plus the unit.
        helper
                .setText(R.id.tv_item_estateName, item.address2)
                .setText(R.id.tv_item_roomAddress, if (item.commonType == 1) "大门" else if (item.commonType == 2) "内房门" else "")
                .setText(R.id.right_menu_first, when (item.deviceTypeEnum) {
                    DeviceTypeEnum.DEVICE_TYPE_LOCK -> "远程开锁"
                    DeviceTypeEnum.DEVICE_TYPE_ELECTRIC -> "停电"
                    DeviceTypeEnum.DEVICE_TYPE_WATER, DeviceTypeEnum.DEVICE_TYPE_HOT_WATER -> "停水"
                    else -> ""
                })
                .setText(R.id.right_menu_second, restoreStatus)
                .setGone(R.id.right_menu_second, item.deviceTypeEnum == DeviceTypeEnum.DEVICE_TYPE_ELECTRIC
                        || item.deviceTypeEnum == DeviceTypeEnum.DEVICE_TYPE_WATER
                        || item.deviceTypeEnum == DeviceTypeEnum.DEVICE_TYPE_HOT_WATER)
                .setText(R.id.tv_item_count, "${DecimalFormat("0.##").format(item.meterScale)}${unitName}")
                .setGone(R.id.tv_item_roomAddress, item.bizType == 2 || item.commonType == 1 || item.commonType == 2)
                .setGone(R.id.tv_item_count, item.deviceTypeEnum != DeviceTypeEnum.DEVICE_TYPE_LOCK && item.meterScale != 0.toDouble())
                .setText(R.id.tv_item_status_onoffLine, if (item.onoffline == 1) "在线" else "离线")
                .setText(R.id.tv_item_status_tripState, tripStateName)
                .setTextColor(R.id.tv_item_status_onoffLine, findColor(if (item.onoffline == 1) R.color.fontLight else R.color.alert))
                .setTextColor(R.id.tv_item_status_tripState, tripStateColor)
                .addOnClickListener(R.id.content)
                .addOnClickListener(R.id.right_menu_first)
                .addOnClickListener(R.id.right_menu_second)

        // The background is reapplied on every bind from ThemeCache.primary, so the first menu
        // button follows the current theme color rather than a fixed layout value.
        helper.itemView.findViewById<TextView>(R.id.right_menu_first)
                .setBackgroundColor(ThemeCache.primary)

    }
}
