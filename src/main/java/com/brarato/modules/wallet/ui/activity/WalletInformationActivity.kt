/*
 * Shows one trade record as read-only rows. actionStart puts the TradeResponse into the intent
 * under EXTRA_TRADE, and the lazy trade property casts it back on first use in onCreate.
 * TradeResponse must therefore stay Serializable, and the screen must be started through
 * actionStart, or the cast fails.
 */
package com.brarato.modules.wallet.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import com.brarato.R
import com.brarato.form.model.Element
import com.brarato.form.model.TextElement
import com.brarato.modules.wallet.service.enity.response.TradeResponse
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.widget.BottomButton
import org.jetbrains.anko.startActivity

/**
 * 交易详情
 */
class WalletInformationActivity : BaseForm2Activity() {

    private val trade by lazy { intent.getSerializableExtra(EXTRA_TRADE) as TradeResponse }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("交易详情")
        // Nothing can be submitted here, so the inherited bottom button is hidden.
        findViewById<BottomButton>(R.id.bottomBtn).visibility = View.GONE
        val item = trade
        // Amounts are printed with plain string templates and no rounding. The received amount
        // takes its sign from incomeFlag: incomeFlag 1 with a tradeBal that prints as 50 gives
        // "+50元", and any other flag gives "-50元".
        form.replaceElements(arrayListOf<Element<*>>(
                TextElement.disable("类型", item.tradeTypeStr),
                TextElement.disable("项目", item.tradeItemTypeStr),
                TextElement.disable("租客", item.name),
                TextElement.disable("地址", item.address),
                TextElement.disable("订单号", item.orderNo),
                TextElement.disable("订单金额", "${item.payAmount}元"),
                TextElement.disable("手续费", "${item.fee}元"),
                TextElement.disable("到账金额", "${if (item.incomeFlag == 1) "+" else "-"}${item.tradeBal}元"),
                TextElement.disable("支付方式", item.paySubChannelStr),
                TextElement.disable("交易时间", item.tradeTime),
                TextElement.disable("余额", "${item.totalBal}元")
        ))
    }

    companion object {
        private const val EXTRA_TRADE = "trade"

        fun actionStart(context: Context, trade: TradeResponse) {
            context.startActivity<WalletInformationActivity>(EXTRA_TRADE to trade)
        }
    }
}
