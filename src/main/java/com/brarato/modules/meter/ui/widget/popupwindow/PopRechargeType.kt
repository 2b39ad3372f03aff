/*
 * A popup that takes a recharge amount for one meter, shows how much it buys at the unit price,
 * and posts it to DeviceService.recharge. setUnitPrice stores the price, which initPop and its
 * text watcher both read. On success the popup closes, and a DeviceDetailActivity underneath
 * reloads its meter info.
 */
package com.brarato.modules.meter.ui.widget.popupwindow

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.context.LifeCycle
import com.brarato.base.widget.popupwindow.BasePop
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.modules.meter.service.api.DeviceService
import com.brarato.modules.meter.ui.activity.DeviceDetailActivity
import com.trello.rxlifecycle3.LifecycleProvider

/**
 * 为租客的电费或水费余额充值：输入金额，按单价显示可用量，确认后提交
 */
class PopRechargeType(private val type: DeviceTypeEnum, private val meterId: Int) :
        BasePop(LifeCycle.stackTop(), R.layout.pop_recharge_type) {

    private var unitPrice: Float = 0f

    fun setUnitPrice(price: String?) {
        // A missing or unparsable price becomes 0, e.g. "1.5" gives 1.5 and "abc" gives 0.
        unitPrice = price?.toFloatOrNull() ?: 0f
    }

    override fun initPop(popupView: View, popupWindow: PopupWindow) {
        // Electricity is counted in 度, and both cold and hot water are counted in 吨.
        val unit = if (type == DeviceTypeEnum.DEVICE_TYPE_ELECTRIC) "度" else "吨"
        val amountEdit = popupView.findViewById<EditText>(R.id.et_recharge_amount)
        val tip = popupView.findViewById<TextView>(R.id.tv_recharge_tip)
        popupView.findViewById<TextView>(R.id.tv_recharge_title).text =
                if (type == DeviceTypeEnum.DEVICE_TYPE_ELECTRIC) "电费充值" else "水费充值"
        tip.text = "单价${unitPrice}元/$unit"
        amountEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val amount = s?.toString()?.toFloatOrNull()
                // Without a valid amount or a positive price only the price is shown, which also
                // avoids dividing by zero. For example, 30 at 1.5 元/吨 shows 约可用20.00吨.
                tip.text = if (amount == null || unitPrice <= 0f) "单价${unitPrice}元/$unit"
                else "单价${unitPrice}元/$unit，约可用${"%.2f".format(amount / unitPrice)}$unit"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        popupView.findViewById<TextView>(R.id.tv_recharge_cancel).setOnClickListener { popupWindow.dismiss() }
        popupView.findViewById<TextView>(R.id.tv_recharge_confirm).setOnClickListener {
            val amount = amountEdit.text.toString().toFloatOrNull()
            // An empty, zero or negative amount stops here with an error, and nothing is sent.
            if (amount == null || amount <= 0f) {
                showError("请输入充值金额")
                return@setOnClickListener
            }
            // Picks the path segment of the recharge endpoint; any type other than electricity or
            // hot water goes to water-meters.
            val kind = when (type) {
                DeviceTypeEnum.DEVICE_TYPE_ELECTRIC -> "ele-meters"
                DeviceTypeEnum.DEVICE_TYPE_HOT_WATER -> "hot-water-meters"
                else -> "water-meters"
            }
            Net.rxRetrofit.create(DeviceService::class.java)
                    .recharge(kind, meterId, mapOf("amount" to amount))
                    .enqueue(activity as? LifecycleProvider<*>) {
                        showMsg("充值成功")
                        popupWindow.dismiss()
                        // the detail shows the new balance, loaded as it loads at its start
                        (activity as? DeviceDetailActivity)?.getMeterInfo()
                    }
        }
    }
}
