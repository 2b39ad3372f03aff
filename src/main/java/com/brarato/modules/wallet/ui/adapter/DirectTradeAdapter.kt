/*
 * Binds each direct-trade record to one row of the trade recorder layout. The row shows the
 * payer's first name as the type, then the address, the pay time and the formatted amount, with
 * the type and amount text forced to black.
 */
package com.brarato.modules.wallet.ui.adapter

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.EmptyUtils
import com.brarato.base.utils.NumberUtils
import com.brarato.modules.wallet.service.enity.response.DirectTradeItem

class DirectTradeAdapter : BaseQuickAdapter<DirectTradeItem, BaseViewHolder>(R.layout.item_trade_recorder_layout) {
    override fun convert(helper: BaseViewHolder, item: DirectTradeItem) {
        helper.getView<TextView>(R.id.tx_tradeItemType).apply {
            setTextColor(Color.BLACK)
            text = item.firstName
        }
        // Empty or null addresses show a dash so the column never renders blank.
        val address = if (EmptyUtils.isEmpty(item.address)) "-" else item.address
        helper.setText(R.id.tx_address, address).setText(R.id.tx_tradeTime, item.payTimeStr)
        helper.getView<TextView>(R.id.tx_payAmount).apply {
            setTextColor(Color.BLACK)
            text = "${NumberUtils.formatNum(item.payAmount)}元"
        }
    }
}
