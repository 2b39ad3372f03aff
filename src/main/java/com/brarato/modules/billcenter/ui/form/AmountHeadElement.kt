/*
 * Shows a bill's header block in a form: the element's value as the amount, its title, a coloured
 * status, an address and a contract-detail button. The chainable setters only store state, and
 * convert pushes all of it onto the views each time the row is bound, so changes made after
 * binding appear only after the next bind.
 */
package com.brarato.modules.billcenter.ui.form

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.onClick
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element

/**
 * AmountHeadElement: 账单金额信息区块
 */
class AmountHeadElement(tag: String = "") : Element<String>(tag, 0) {
    private var status: String? = null
    private var address: String? = null
    private var statusColor: Int = R.color.fontLight
    private var visible: Boolean = true
    private var onDetailClick:(() ->Unit)? = null

    init {
        layoutId = R.layout.element_amount_head
        isDecoration = false
    }

    /**
     * statusColor is a colour resource id, and leaving it out resets the colour to fontLight.
     */
    fun setStatus(status: String, statusColor: Int = R.color.fontLight): AmountHeadElement {
        this.status = status
        this.statusColor = statusColor
        return this
    }

    fun setAddress(address: String?): AmountHeadElement {
        this.address = address
        return this
    }

    fun setContractVisible(visible: Boolean): AmountHeadElement  {
        this.visible = visible
        return this
    }

    fun onContractDetail(onDetailClick:() ->Unit): AmountHeadElement  {
        this.onDetailClick = onDetailClick
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val amountContainer: TextView = helper.itemView.findViewById(R.id.amountTxt)
        val statusTxt: TextView = helper.itemView.findViewById(R.id.statusTxt)
        val titleTxt: TextView = helper.itemView.findViewById(R.id.titleTxt)
        val addressTxt: TextView = helper.itemView.findViewById(R.id.addressTxt)
        val contractBtn: TextView = helper.itemView.findViewById(R.id.contractBtn)
        // The value is shown as given, with no formatting.
        amountContainer.text = value
        statusTxt.text = status
        titleTxt.text = title
        addressTxt.text = address

        statusTxt.setTxtColor(statusColor)
        contractBtn.setVisible(visible)
        // The listener is re-attached on every bind and reads onDetailClick at tap time, so if
        // none is set, taps do nothing.
        contractBtn.onClick {
            onDetailClick?.invoke()
        }

    }
}
