/*
 * Shows one direct-trade bill as a read-only form and lets the user confirm that the money
 * arrived. onCreate hides the bottom button and builds the form from the DirectTradeItem passed in
 * the intent. The confirm-state row is the only clickable element. Its click checks the WALLET_C
 * permission, asks for confirmation when confirmState is 1, sends confirmReceive with the item id
 * and closes the screen when the call succeeds.
 */
package com.brarato.modules.wallet.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.ViewUtils
import com.brarato.base.utils.toast
import com.brarato.ext.hasPermission
import com.brarato.form.model.Element
import com.brarato.form.model.TextCharSequenceElement
import com.brarato.form.model.TextElement
import com.brarato.modules.wallet.service.api.DirectTradeService
import com.brarato.modules.wallet.service.enity.response.DirectTradeItem
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.widget.BottomButton

/**
 * * 描述: 详情
 */
class DirectTradeDetailActivity: BaseForm2Activity() {

    /**
     * The caller must put a DirectTradeItem under "directTradeItem". Otherwise the non-null cast
     * throws on first access, which happens in onCreate.
     */
    private val directTradeItem: DirectTradeItem by lazy { intent.getSerializableExtra("directTradeItem") as DirectTradeItem }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("账单详情")
        val bottombtn = findViewById<BottomButton>(R.id.bottomBtn)
        bottombtn.visibility = View.GONE
        createForm(directTradeItem)
    }

    private fun createForm(item: DirectTradeItem) {
        val list = arrayListOf<Element<*>>()
        // Only tradeItemType 1 is shown as a rent bill. Every other value, including unknown ones,
        // is shown as a meter recharge.
        list.add(TextElement.disable("类型", if (item.tradeItemType == 1) "租金账单" else "仪表充值"))
        list.add(TextElement.disable("租客", item.firstName))
        list.add(TextElement.disable("地址", item.addressFull))
        // Amounts are printed with the unit appended and no rounding or formatting, so a value
        // such as 12.5 shows as "12.5元".
        list.add(TextElement.disable("订单金额", "${item.orderAmount}元"))
        list.add(TextElement.disable("手续费", "${item.fee}元"))
        list.add(TextElement.disable("实收金额", "${item.receiveAmount}元"))
        list.add(TextElement.disable("付款时间", item.payTimeStr))
        list.add(TextElement.disable("支付方式", item.paySubChannelStr))
        list.add(TextElement.disable("打款时间", item.settlementTimeStr))
        list.add(TextElement.disable("打款状态", item.statusStr))
        // Builds an HTML font tag so state 1 uses the highlight colour and every other state a
        // muted colour. ViewUtils.fromHtml turns it into styled text for the row.
        val confirmStateStr = StringBuilder().append(if (item.confirmState == 1) "<font color='#D72D3C'>" else "<font color='#888888'>")
                .append(item.confirmStateStr)
                .append("</font>")
                .toString()
        // A tap without permission only shows a toast. With permission, any state other than 1
        // makes the tap do nothing.
        list.add(TextCharSequenceElement.createInstance(null).setTitle("核销状态")
                .setValue(ViewUtils.fromHtml(confirmStateStr))
                .onClick { t ->
                    if (!hasPermission("WALLET_C")) {
                        toast(getString(R.string.tip_no_wallet_receive_permission))
                    }else if (item.confirmState == 1) {
                        MaterialDialog.Builder(this)
                                .title("确认到账")
                                .content("确认钱款已经到账？")
                                .negativeText("取消")
                                .negativeColor(Color.GRAY)
                                .positiveColor(ThemeCache.primary)
                                .positiveText("确定")
                                .onPositive { _, _ ->
                                    Net.rxRetrofit.create(DirectTradeService::class.java)
                                            .confirmReceive(item.id)
                                            .enqueue(this) {
                                                // Closes the detail screen after the confirm call
                                                // succeeds. The form is not rebuilt here.
                                                finish()
                                            }
                                }
                                .show()
                    }
                })

        // Replaces the whole element list rather than appending to it.
        form.replaceElements(list)
    }


}
