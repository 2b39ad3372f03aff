/*
 * Lists FmSign people with their name, gender label, phone and a real-name tag. The tag is shown
 * only when realNameFlag equals 1. Non-tenant rows get an end arrow and forward phone taps to the
 * listener from setOnModifyListener, while tenant rows show no arrow and ignore taps.
 */
package com.brarato.modules.contract_tenant.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.setDrawableEnd
import com.brarato.ext.setVisible
import com.brarato.modules.contract_tenant.bean.FmSign

class MateAdapter : BaseQuickAdapter<FmSign,BaseViewHolder>(R.layout.item_mate_list){
    private var listener: ((Int, FmSign) -> Unit)?=null

    override fun convert(helper: BaseViewHolder, item: FmSign) {
        val nameTxt = helper.itemView.findViewById<TextView>(R.id.nameTxt)
        val phoneTxt = helper.itemView.findViewById<TextView>(R.id.phoneTxt)
        val authTag = helper.itemView.findViewById<TextView>(R.id.authTag)
        authTag.setVisible(item.realNameFlag==1)
        // Only 0 maps to the first label; every other value, including unexpected codes, gets the
        // second.
        val gender = if (item.gender == 0) "女" else "男"
        nameTxt.text ="${item.firstName} ($gender)"
        phoneTxt .text = item.mobilePhone
        // Both branches set the end drawable, so a recycled view never keeps the arrow from a
        // previous item.
        if (item.isTenant) phoneTxt.setDrawableEnd(0) else phoneTxt.setDrawableEnd(R.drawable.ic_right)
        phoneTxt.setOnClickListener {
            // Tenant rows are filtered at tap time, matching the missing arrow.
            if (!item.isTenant)
                listener?.invoke(helper.adapterPosition,item)
        }

    }

    fun setOnModifyListener(listener: (Int, FmSign) -> Unit) {
        this.listener = listener
    }
}
