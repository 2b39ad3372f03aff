/*
 * Display-only form row. It shows the title as the address line, plus an optional promotion tag
 * and description taken from a channel response. The view for any empty text is hidden.
 */
package com.brarato.modules.contract_tenant.element

import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.service.entity.response.ChannelResponse

class PromotionElement(tag: String) : Element<String>(tag) {

    init {
        layoutId = R.layout.element_promotion
        decoration = false
    }

    private var discount: Int = 0

    private var fishDesc: String? = null

    private var desc: String? = null

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)

        val itemView = helper.itemView
        val addressTxt = itemView.findViewById<TextView>(R.id.addressTxt)
        val promotionTxt = itemView.findViewById<TextView>(R.id.promotionTxt)
        val tipTxt = itemView.findViewById<TextView>(R.id.tipTxt)

        // Null and empty strings both hide their view, so a missing tag or description leaves no
        // blank line.
        promotionTxt.setVisible(!fishDesc.isNullOrEmpty())
        tipTxt.setVisible(!desc.isNullOrEmpty())

        addressTxt.text = title
        promotionTxt.text = fishDesc
        tipTxt.text = desc


    }

    @Deprecated("用setDesc方法代替")
    fun setDiscount(discount: Int): PromotionElement {
        this.discount = discount
        return this
    }

    /**
     * Only stores the text; it appears on the next convert. A null response clears both fields,
     * which hides both lines.
     */
    fun setDesc(channelResponse: ChannelResponse?):PromotionElement{
        fishDesc = channelResponse?.tag
        desc = channelResponse?.desc
        return this
    }
}
