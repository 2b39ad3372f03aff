/*
 * Binds each CustomerInfo to a customer row: demandState picks the status colour and label, the
 * price range and business district get placeholders when missing, and the avatar is loaded
 * rounded. The call icon is only registered as a child click target; the hosting fragment's
 * listener places the call.
 */
package com.brarato.modules.customer.ui.adapter

import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.EmptyUtils
import com.brarato.ext.loadRoundImage
import com.brarato.modules.customer.service.bean.CustomerInfo

class CustomerAdapter : BaseQuickAdapter<CustomerInfo, BaseViewHolder>(R.layout.item_customer_layout) {
    override fun convert(helper: BaseViewHolder, item: CustomerInfo) {
        @ColorRes
        val labelColor: Int
        val labelText: String
        // State 4 has its own label below but no colour here, so it shares the else colour with
        // unknown states.
        when (item.demandState) {
            1 -> labelColor = R.color.labelGreen
            2 -> labelColor = R.color.alert
            3 -> labelColor = R.color.contractRent
            else -> labelColor = R.color.contractMoveOut
        }
        labelText = when (item.demandState) {
            1 -> "正常"
            2 -> "急求"
            3 -> "暂缓"
            4 -> "无效"
            else -> "未知"
        }
        val demandStartPrice = item.demandStartPrice
        val demandEndPrice = item.demandEndPrice
        val demandDistrict = item.demandDistrict //商圈
        // Exactly 0.0f counts as "not filled", so a real zero price can't be shown; 1500.0f
        // renders as "1500.0" because Float.toString keeps the decimal.
        val startPrice = if (demandStartPrice != 0.0f) demandStartPrice.toString() else "未填"
        val endPrice = if (demandEndPrice != 0.0f) demandEndPrice.toString() else "未填"
        val currentDemandDistrict: String
        currentDemandDistrict = if (EmptyUtils.isEmpty(demandDistrict)) "商圈未填" else demandDistrict
        helper.getView<ImageView>(R.id.avatar).loadRoundImage(item.photoUrlFull)

        // A null tracker name or comment becomes an empty string, so the follow-up line still
        // renders with its fixed text.
        helper.setText(R.id.tv_name, if (item.fullName.isEmpty()) "姓名未填" else item.fullName)
                .setText(R.id.tv_phone, item.mobilePhone)
                .setText(R.id.tv_content, "¥底价$startPrice-高价$endPrice | $currentDemandDistrict")
                .setText(R.id.tv_other, "${item.lastTrackUserName ?: ""}跟进了租客: ${item.lastTrackComment ?: ""}")
                .addOnClickListener(R.id.img_call_phone)
                .setText(R.id.tv_status, labelText)
                .setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, labelColor))
    }
}
