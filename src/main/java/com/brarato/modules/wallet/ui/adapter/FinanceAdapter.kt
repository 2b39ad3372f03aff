/*
 * Renders one finance detail row, choosing the title text and icon from tradeType and colouring
 * the amount by direction. Type 1 is a trade credit shown with a plus sign in the theme primary
 * colour; 3, 6 and any other value are debits shown with a minus in the dark font colour.
 */
package com.brarato.modules.wallet.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.findColor
import com.brarato.ext.formatNum
import com.brarato.modules.wallet.service.enity.response.FinanceDetail

class FinanceAdapter : BaseQuickAdapter<FinanceDetail, BaseViewHolder>(R.layout.item_finance) {
    override fun convert(helper: BaseViewHolder, item: FinanceDetail) {
        // Unknown tradeType values fall through to the fee title and fee icon, so the two when
        // blocks must keep the same cases.
        val title = when (item.tradeType) {
            1 -> "交易·${item.firstName}"
            3 -> "提现"
            6 -> "佣金"
            else -> "手续费"
        }
        val icon = when (item.tradeType) {
            1 -> R.drawable.finance_trade
            3 -> R.drawable.finance_cash_out
            6 -> R.drawable.finance_yongjin
            else -> R.drawable.finance_fee
        }

        val (prefix, color) = if (item.tradeType == 1) "+" to ThemeCache.primary else "-" to findColor(R.color.fontDark)
        helper.setText(R.id.titleTv, title)
                .setText(R.id.bankNameTv, "${item.merAlias ?: "别名未设置"}·${item.shroffAccount}")
                .setText(com.brarato.jinxiu.R.id.timeTv, item.tradeTimeStr)
                .setText(R.id.amountTv, " $prefix" + item.tradeAmt.formatNum())
                .setTextColor(R.id.amountTv, color)
                .setText(R.id.endAmountTv, "余额 ${item.balanceAmt.formatNum()}")
                .setGone(R.id.endAmountTv, item.balanceAmt != 0f)
                .setImageResource(R.id.iconImg, icon)
    }
}
