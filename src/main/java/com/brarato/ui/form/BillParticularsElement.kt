/*
 * Renders one bill record into the item_bill_detail row, filling the name, a signed amount, the
 * duration, a fee-per-unit text and an optional cost line from the RecordListBean passed in.
 */
package com.brarato.ui.form

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.formatAllNum
import com.brarato.ext.formatNum
import com.brarato.form.model.Element
import com.brarato.modules.billcenter.service.entity.response.RecordListBean

class BillParticularsElement(val data: RecordListBean) : Element<RecordListBean>("", 778385470){

    init{
        layoutId = R.layout.item_bill_detail
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)

        // Any hasPay other than exactly 1, including 0, prefixes the formatted amount with a minus
        // sign, so an unpaid record of 12 shows as "-" followed by formatNum(12).
        var amount = if (data.hasPay != 1) {  "-" } else {  "" }
        amount += formatNum(data.amount)

        val duration = data.duration
        // Only paySource 3 shows the raw Float text (such as "12.5"); every other source goes
        // through formatAllNum.
        val unitFee = when {
            data.paySource == 3 -> "${data.unitFee}"
            else -> "${data.unitFee.formatAllNum()}"
        }
        // A unitFee of exactly 0.0f shows the fixed label instead of a rate; otherwise the text is
        // fee/unit, and a null unit falls back to the literal default.
        val agree = if (data.unitFee == 0.0f) "一次性" else "$unitFee/${data.unit ?: "月"}"

        helper.setText(R.id.nameTxt,data.typeName)
                .setText(R.id.amountTxt,amount)
                .setText(R.id.timeTxt,duration)
                .setText(R.id.infoTxt,agree)
                .setText(R.id.costTxt,data.costStr ?: "")
                .setGone(R.id.costTxt, data.costStr.let {
                        // Passes true only when costStr is non-null and non-empty, so the cost
                        // line is shown just in that case.
                        if( it.isNullOrEmpty()) false else true
                })
    }

}
