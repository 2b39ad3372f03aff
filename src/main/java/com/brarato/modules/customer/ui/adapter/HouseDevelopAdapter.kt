/*
 * Binds a HouseDevelopInfo into the same row layout as customers, reusing its name, phone,
 * content, status and avatar views with house fields.
 */
package com.brarato.modules.customer.ui.adapter

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.modules.customer.service.bean.HouseDevelopInfo

class HouseDevelopAdapter : BaseQuickAdapter<HouseDevelopInfo, BaseViewHolder>(R.layout.item_customer_layout) {
    override fun convert(helper: BaseViewHolder, item: HouseDevelopInfo) {
        @ColorRes
        val labelColor: Int
        // The status only selects a colour. The label text comes from statusStr, so status values
        // not listed here keep their text but get the else colour.
        labelColor = when (item.status) {
            2 -> R.color.fontLight
            3 -> R.color.contractRent
            1 -> R.color.labelGreen
            else -> R.color.contractMoveOut
        }

        helper.setText(R.id.tv_name, if (item.name.isEmpty()) "姓名未填" else item.name)
                .setText(R.id.tv_phone, item.phone)
                .setText(R.id.tv_content, "${item.houseModelStr} | ${item.houseStateStr} | ${item.address ?: "地址未填"}")
                .setText(R.id.tv_other, "跟进了租客: ${item.lastTrackComment ?: ""}")
                .addOnClickListener(R.id.img_call_phone)
                .setText(R.id.tv_status, item.statusStr)
                .setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, labelColor))
                .setImageDrawable(R.id.avatar, ContextCompat.getDrawable(mContext, R.drawable.default_house))
    }
}
