/*
 * Renders one tile per device type, with a type-specific icon above the name and online, offline
 * and low-power counts in the theme's primary color. The icon comes from matching the item id
 * against the typeId of four DeviceTypeEnum entries. The low-power block is shown only when the id
 * is literally 1; otherwise setVisible leaves it invisible but still taking space.
 */
package com.brarato.modules.meter.ui.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.modules.meter.service.entity.DeviceTypeCountResponse

class DeviceTypeAdapter : BaseQuickAdapter<DeviceTypeCountResponse, BaseViewHolder>(R.layout.item_device_type) {

    override fun convert(helper: BaseViewHolder, item: DeviceTypeCountResponse) {
        // An id that matches none of the four types yields null, and the branch below then clears
        // the icon.
        val drawableIcon = when (item.id) {
            DeviceTypeEnum.DEVICE_TYPE_LOCK.typeId -> {
                ContextCompat.getDrawable(mContext, R.drawable.icon_device_locks)
            }
            DeviceTypeEnum.DEVICE_TYPE_ELECTRIC.typeId -> {
                ContextCompat.getDrawable(mContext, R.drawable.icon_device_elec)
            }
            DeviceTypeEnum.DEVICE_TYPE_WATER.typeId -> {
                ContextCompat.getDrawable(mContext, R.drawable.icon_device_water)
            }
            DeviceTypeEnum.DEVICE_TYPE_HOT_WATER.typeId -> {
                ContextCompat.getDrawable(mContext, R.drawable.icon_device_water_hot)
            }
            else -> {
                null
            }
        }
        // setCompoundDrawables draws nothing sensible without bounds, so the drawable is first
        // sized to its minimum width and height. The else branch must clear the top drawable
        // because view holders are recycled and may still carry another type's icon.
        if (drawableIcon != null) {
            drawableIcon.setBounds(0, 0, drawableIcon.minimumWidth, drawableIcon.minimumHeight)
            helper.getView<TextView>(R.id.tv_item_name).setCompoundDrawables(null, drawableIcon, null, null)
        } else {
            helper.getView<TextView>(R.id.tv_item_name).setCompoundDrawables(null, null, null, null)
        }

        // Counts go through string templates so setText gets text. Passing a plain Int would pick
        // the overload that treats it as a string resource id.
        helper
                .setVisible(R.id.ll_low_power_count, item.id == 1)
                .setText(R.id.tv_online_count, "${item.onLineNum}")
                .setText(R.id.tv_offline_count, "${item.offLineNum}")
                .setText(R.id.tv_low_power_count, "${item.lowPowerNum}")
                .setText(R.id.tv_item_name, item.name)
                .setTextColor(R.id.tv_online_count, ThemeCache.primary)
                .setTextColor(R.id.tv_offline_count, ThemeCache.primary)
                .setTextColor(R.id.tv_low_power_count, ThemeCache.primary)
    }
}
