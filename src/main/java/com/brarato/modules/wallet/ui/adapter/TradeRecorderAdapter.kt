/*
 * Binds trade records into a caller-supplied layout, which must contain tx_tradeItemType,
 * tx_address, tx_tradeTime and tx_payAmount. An incomeFlag of 1 marks income, shown with a plus in
 * the contractMoveIn colour; any other value gets a minus in the theme primary colour.
 */
package com.brarato.modules.wallet.ui.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.EmptyUtils
import com.brarato.modules.wallet.service.enity.response.TradeResponse

class TradeRecorderAdapter(layoutResId: Int) : BaseQuickAdapter<TradeResponse, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: TradeResponse) {
        // The item type is appended in brackets only when present and not "-", so type A with item
        // B gives A（B）, while item "-" gives just A.
        val type = if (EmptyUtils.isNotEmpty(item.tradeItemTypeStr) && "-" != item.tradeItemTypeStr) "${item.tradeTypeStr}（${item.tradeItemTypeStr}）" else item.tradeTypeStr
        val address = if (EmptyUtils.isEmpty(item.address)) "-" else item.address

        helper.setText(R.id.tx_tradeItemType, type).setText(R.id.tx_address, address).setText(R.id.tx_tradeTime, item.tradeTime)

        helper.getView<TextView>(R.id.tx_payAmount).apply {
            text = "${if (item.incomeFlag == 1) "+ " else "- "}${item.tradeBal}"
            setTextColor(if (item.incomeFlag == 1) ContextCompat.getColor(mContext, R.color.contractMoveIn) else ThemeCache.primary)
        }
    }
}
