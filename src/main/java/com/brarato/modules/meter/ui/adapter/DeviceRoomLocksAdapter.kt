/*
 * Binds each lock authorization record to an item_device_locks row, filling name, phone, open
 * type, validity period and status. It registers clicks on the toggle, delete and content views,
 * so the hosting screen handles them through its item-child click listener.
 */
package com.brarato.modules.meter.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.EmptyUtils
import com.brarato.ext.format
import com.brarato.modules.meter.service.entity.DeviceLockAuthResponse

class DeviceRoomLocksAdapter : BaseQuickAdapter<DeviceLockAuthResponse, BaseViewHolder>(R.layout.item_device_locks) {
    override fun convert(helper: BaseViewHolder, item: DeviceLockAuthResponse) {
        // Both ends use the same minute-precision pattern and are joined with " - " below into one
        // range string.
        val validityTimeStart = item.start.format("yyyy-MM-dd HH:mm")
        val validityTimeEnd = item.end.format("yyyy-MM-dd HH:mm")
        // The validity label and value show when either startStr or endStr is non-empty, but the
        // text comes from start and end. setVisible uses INVISIBLE, so hidden views keep their
        // space. The toggle appears only for status 0 or 1. The status text and dot pick their
        // first choice only for 0, so every other status, 2 included, gets the second.
        helper
                .addOnClickListener(R.id.right_toggle)
                .addOnClickListener(R.id.right_delete)
                .addOnClickListener(R.id.content)
                .setVisible(R.id.tv_item_auth, item.enabledAuthFlag == 1)
                .setVisible(R.id.tv_item_validity_time_name, EmptyUtils.isNotEmpty(item.startStr) || EmptyUtils.isNotEmpty(item.endStr))
                .setVisible(R.id.tv_item_validity_time, EmptyUtils.isNotEmpty(item.startStr) || EmptyUtils.isNotEmpty(item.endStr))
                .setText(R.id.tv_item_name, item.name)
                .setText(R.id.tv_item_moblePhone, item.phone)
                .setText(R.id.tv_item_auth_type, item.openTypeStr)
                .setText(R.id.tv_item_validity_time, validityTimeStart + " - " + validityTimeEnd)
                .setText(R.id.right_toggle, if (item.status == 0) "冻结" else "恢复")
                .setVisible(R.id.right_toggle, item.status == 0 || item.status == 1)
                .setText(R.id.tv_item_status, if (item.status == 0) "正常" else "冻结")
                .setBackgroundRes(R.id.tv_item_status, if (item.status == 0) R.drawable.dot_nomal else R.drawable.dot_unnomal)
    }

}
