/*
 * Binds each fee item to an item_rent_info row and passes taps on its delete menu and content area
 * to the handlers set through onRemove and onClick. Handlers are read when the tap happens, so one
 * registered after binding still works; with none registered, taps do nothing.
 */
package com.brarato.modules.billcenter.ui.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.formatNum
import com.brarato.ext.onClick
import com.brarato.service.entity.response.RentResponse

class RentInfoAdapter(data: MutableList<RentResponse.PrListBean>?) : BaseQuickAdapter<RentResponse.PrListBean, BaseViewHolder>(R.layout.item_rent_info, data) {

    private var onRemove: ((Int, RentResponse.PrListBean) -> Unit)? = null
    private var onClick: ((Int, RentResponse.PrListBean) -> Unit)? = null


    fun onRemove(onRemove: (Int, RentResponse.PrListBean) -> Unit) {
        this.onRemove = onRemove
    }

    fun onClick(onClick: (Int, RentResponse.PrListBean) -> Unit) {
        this.onClick = onClick
    }

    override fun convert(helper: BaseViewHolder, item: RentResponse.PrListBean) {
        // The delete menu shows only for payType 3, and the time hides only when payType is 3 and
        // subTypeId is 1. A null remark falls back to a fixed default label, and the amount gets
        // '+' when hasPay is 1, otherwise '-'.
        helper.setGone(R.id.right_menu, item.payType != 3)
                .setVisible(R.id.tv_item_time, item.payType != 3 || item.subTypeId != 1)
                .setText(R.id.tv_item_title, item.typeName)
                .setText(R.id.tv_item_time, item.duration)
                .setText(R.id.tv_item_content, (if (item.remark != null) item.remark else "新增费用项"))
                .setText(R.id.tv_item_amount, (if (item.hasPay == 1) '+' else '-').toString() + "" + formatNum(item.amount))

        // The position is captured at bind time and passed unchanged to both handlers.
        val adapterPosition = helper.adapterPosition
        helper.itemView.findViewById<TextView>(R.id.right_menu).onClick {
            onRemove?.invoke(adapterPosition, item)
        }
        helper.itemView.findViewById<LinearLayout>(R.id.content).onClick {
            onClick?.invoke(adapterPosition, item)
        }
    }
}
