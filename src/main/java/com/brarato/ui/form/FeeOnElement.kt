/*
 * Backs an extra-fee row whose value is a FeeCon built from a fee type (leftOptions), a cycle ID
 * (rightOptions), a typed fee and the isOwner flag fixed at creation. Until a type or a cycle is
 * picked there is no value. A fee typed before that is held in typedFee, and withTypedFee applies
 * it when the first pick creates the FeeCon. Both pickers open through pick, which keeps the
 * dialog so that onDestroy can dismiss it.
 */
package com.brarato.ui.form

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brarato.R
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.ext.keepDecimal
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.form.model.FeeCon
import com.chad.library.adapter.base.BaseViewHolder

/**
 * An extra fee row of a contract (加收费用): the fee type is picked from the left options, the
 * payment cycle from the right options, and the amount is typed in. The value is a FeeCon; a
 * typed amount is stored at once. A row that may be deleted removes itself from the form.
 */
class FeeOnElement private constructor(tag: String?, private val isOwner: Boolean) :
    Element<FeeCon>(tag, -1907445238) {

    private var leftOptions: List<IdentifiableModel> = emptyList()
    private var rightOptions: List<IdentifiableModel> = emptyList()
    private var hint: String? = null
    private var canDelete = true
    private var picker: SinglePicker<String>? = null
    /**
     * Holds only the latest fee typed while value is null. Each keystroke replaces it, and
     * withTypedFee clears it once it is applied.
     */
    private var typedFee: ((FeeCon) -> FeeCon)? = null

    init {
        layoutId = R.layout.element_fee_on
    }

    /** The fee types. */
    fun setLeftOption(options: List<IdentifiableModel>): FeeOnElement {
        leftOptions = options
        return this
    }

    /** The payment cycles. */
    fun setRightOption(options: List<IdentifiableModel>): FeeOnElement {
        rightOptions = options
        return this
    }

    fun setHint(hint: String): FeeOnElement {
        this.hint = hint
        return this
    }

    fun setCanDelete(canDelete: Boolean): FeeOnElement {
        this.canDelete = canDelete
        reload()
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val typeTxt = helper.getView<TextView>(R.id.typeTxt)
        typeTxt.text = value?.feeType?.description ?: "请选择"
        val cycleTxt = helper.getView<TextView>(R.id.cycleTxt)
        // The cycle is shown by looking up feeCycle among rightOptions. An ID that is not among
        // them, such as the 0 default, shows "请选择".
        cycleTxt.text = value?.let { v -> rightOptions.firstOrNull { it.ID == v.feeCycle }?.description } ?: "请选择"
        listOf(typeTxt, cycleTxt).forEach { it.setTxtColor(if (isDisabled) R.color.fontLight else R.color.fontDark) }
        typeTxt.setOnClickListener { if (!isDisabled) pickType() }
        cycleTxt.setOnClickListener { if (!isDisabled) pickCycle() }

        val feeEdt = helper.getView<EditText>(R.id.feeEdt)
        feeEdt.hint = hint
        feeEdt.isEnabled = !isDisabled
        feeEdt.keepDecimal(2)
        feeEdt.bindText(value?.fee.editText()) { text ->
            val v = value
            if (v != null) {
                // With a value set, only the fee is replaced and the type and cycle are kept.
                // Empty text stores a null fee.
                updateValue(v.with(v.feeType, v.feeCycle, text.amount()), false)
            } else {
                // With no value yet, nothing is stored now. The fee is remembered for the first
                // pick to apply.
                typedFee = { it.with(it.feeType, it.feeCycle, text.amount()) }
            }
        }

        val deleteBtn = helper.getView<View>(R.id.deleteBtn)
        deleteBtn.setVisible(canDelete && !isDisabled)
        // Only the form is told of the deletion; this row runs no delete callback of its own.
        deleteBtn.setOnClickListener { form?.deleteFormElement(this) }
    }

    /**
     * A first type pick with no value takes the first cycle's ID, or 0 when rightOptions is empty,
     * and then applies any held fee. For example, typing "50" and then picking a type gives
     * FeeCon(type, firstCycleId, 50f, isOwner).
     */
    private fun pickType() = pick(leftOptions, value?.feeType?.ID) { type ->
        value = value?.let { it.with(type, it.feeCycle, it.fee) }
            ?: withTypedFee(FeeCon(type, rightOptions.firstOrNull()?.ID ?: 0, null, isOwner))
    }

    private fun pickCycle() = pick(rightOptions, value?.feeCycle) { cycle ->
        val v = value
        if (v != null) {
            value = v.with(v.feeType, cycle.ID, v.fee)
        } else if (leftOptions.isNotEmpty()) {
            value = withTypedFee(FeeCon(leftOptions[0], cycle.ID, null, isOwner))
        }
    }

    private fun withTypedFee(con: FeeCon): FeeCon {
        val result = typedFee?.invoke(con) ?: con
        // Cleared after use so that a later creation cannot reapply an old typed fee.
        typedFee = null
        return result
    }

    private fun pick(options: List<IdentifiableModel>, selectedId: Int?, onPick: (IdentifiableModel) -> Unit) {
        // A null or unmatched selectedId gives -1, which is coerced to 0, so the first option is
        // preselected.
        val selected = options.indexOfFirst { it.ID == selectedId }.coerceAtLeast(0)
        picker = SinglePicker(context, options.map { it.description }).setSelection(selected).also {
            it.show { index, _ -> onPick(options[index]) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes whichever picker, type or cycle, was opened last if it is still showing.
        picker?.dismiss()
    }

    companion object {
        fun createElement(tag: String?, isOwner: Boolean): FeeOnElement = FeeOnElement(tag, isOwner)
    }
}
