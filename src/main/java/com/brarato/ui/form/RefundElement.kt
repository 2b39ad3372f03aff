/*
 * Backs a refund row whose value is one Refund created at init and changed in place. The type
 * picker reads UserManager.billList() each time it opens. The typed amount is written into the
 * same Refund. Because the object is changed rather than replaced, both paths call
 * notifyValueChanged themselves.
 */
package com.brarato.ui.form

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brarato.R
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.common.UserManager
import com.brarato.ext.keepDecimal
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.service.entity.response.Refund
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A fee row of a refund list (红冲/退定): the fee type, picked from the company's bill types, and
 * the amount, typed in. The value is the Refund; a row that may be deleted removes itself.
 */
class RefundElement private constructor(tag: String) : Element<Refund>(tag, 1027455338) {

    private var canDelete = true
    private var picker: SinglePicker<String>? = null

    init {
        layoutId = R.layout.element_refund
        // Starting with an empty Refund lets an amount be stored before any type is picked.
        setValueWithOutValueChange(Refund())
    }

    fun setCanDelete(canDelete: Boolean): RefundElement {
        this.canDelete = canDelete
        reload()
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val typeTxt = helper.getView<TextView>(R.id.typeTxt)
        typeTxt.text = value?.typeName ?: "请选择"
        typeTxt.setTxtColor(if (isDisabled) R.color.fontLight else R.color.fontDark)
        typeTxt.setOnClickListener { if (!isDisabled) pickType() }

        val amountEdt = helper.getView<EditText>(R.id.amountEdt)
        amountEdt.isEnabled = !isDisabled
        amountEdt.keepDecimal(2)
        amountEdt.bindText(value?.amount.editText()) { text ->
            value?.let {
                // The text is parsed as a Float and widened to Double, so "12.5" gives 12.5 and
                // empty text gives null.
                it.amount = text.amount()?.toDouble()
                notifyValueChanged()
            }
        }

        val deleteBtn = helper.getView<View>(R.id.deleteBtn)
        deleteBtn.setVisible(canDelete && !isDisabled)
        // Only the form is told of the deletion; no callback runs.
        deleteBtn.setOnClickListener { form?.deleteFormElement(this) }
    }

    private fun pickType() {
        val types = UserManager.billList()
        // The current typeId is preselected, or the first bill type when none matches.
        val selected = types.indexOfFirst { it.ID == value?.typeId }.coerceAtLeast(0)
        picker = SinglePicker(context, types.map { it.description }).setSelection(selected).also {
            it.show { index, _ ->
                val refund = value ?: Refund()
                refund.typeId = types[index].ID
                refund.typeName = types[index].description
                // The Refund is stored without the usual value-change path, and the next line
                // reports the change once.
                setValueWithOutValueChange(refund)
                notifyValueChanged()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        picker?.dismiss()
    }

    companion object {
        fun newInstance(tag: String): RefundElement = RefundElement(tag)
    }
}
