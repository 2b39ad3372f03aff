/*
 * Shows emergency contacts as a name with the relationship in brackets, plus the mobile number.
 * Tapping the number passes the row's position and item to the listener registered through
 * setOnModifyListener. With no listener set, taps do nothing.
 */
package com.brarato.modules.contract_tenant.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.modules.contract_tenant.bean.Emergency

class EmergencyAdapter : BaseQuickAdapter<Emergency, BaseViewHolder>(R.layout.item_emergency_list) {

    private var listener: ((Int, Emergency) -> Unit)?=null

    override fun convert(helper: BaseViewHolder, item: Emergency) {
        val nameTxt = helper.itemView.findViewById<TextView>(R.id.nameTxt)
        val phoneTxt = helper.itemView.findViewById<TextView>(R.id.phoneTxt)

        nameTxt.text="${item.contactName1} (${item.relationship})"
        phoneTxt .text = item.contactMobile1

        phoneTxt.setOnClickListener {
            // The position is read when tapped, so it reflects any shifts since binding.
            listener?.invoke(helper.adapterPosition,item)
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnModifyListener(listener: (Int, Emergency) -> Unit) {
        this.listener = listener
    }
}
