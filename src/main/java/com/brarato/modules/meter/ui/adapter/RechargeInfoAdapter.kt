/*
 * Binds each recharge record to one row: the amount with a "+" sign and 元, the quantity in 度 for
 * electric meters and in 吨 otherwise (including a null type), the charge time, the unit price and
 * the balance.
 */
package com.brarato.modules.meter.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.service.entity.response.RechargeRecorder

class RechargeInfoAdapter(private val recorderType: DeviceTypeEnum?, data: List<RechargeRecorder>) :
        BaseQuickAdapter<RechargeRecorder, BaseViewHolder>(R.layout.item_recharge_recorder, data) {
    override fun convert(helper: BaseViewHolder, item: RechargeRecorder) {
        // The unit is chosen once per row from the constructor's recorderType, not from the item.
        helper.setText(R.id.tx_totalAmount, "+" + item.totalAmount + "元")
                .setText(R.id.tx_totalNum, "充值" + item.totalNum + if (recorderType == DeviceTypeEnum.DEVICE_TYPE_ELECTRIC) "度" else "吨")
                .setText(R.id.tx_charge_time, item.chargeTime)
                .setText(com.brarato.jinxiu.R.id.tx_price, "单价" + item.price)
                .setText(R.id.tx_balance, item.balance + "元")
    }
}
