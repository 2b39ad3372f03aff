package com.brarato.ui.form

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.brarato.R
import com.brarato.ext.keepDecimal
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A settlement row of a move-out or a booking refund (退租/退定结算): the fee type (tap to change
 * it, tap its icon to delete the row), whether it is income or outgoing (tap to change) and the
 * amount, typed in. The value is the settlement item itself; a typed amount is written into it
 * and reported through valueChange at once.
 */
class CostSettlementElement private constructor(tag: String, val item: Item) :
    Element<CostSettlementElement.Item>(tag, 1589317402) {

    /** What a settlement row edits. */
    interface Item {
        var typeId: Int

        /** 1 for income (收入), 2 for outgoing (支出). */
        var hasPay: Int
        var amount: Double
    }

    private var titleImgId = 0
    private var valueImgId = 0
    private var midText: String = ""
    private var edtValue: Float = 0f
    private var clickable = true
    private var onMidClick: (() -> Unit)? = null
    private var onTitleClick: (() -> Unit)? = null
    private var onTitleDelClick: (() -> Unit)? = null

    init {
        layoutId = R.layout.element_cost_settlement
        setValueWithOutValueChange(item)
        edtValue = item.amount.toFloat()
    }

    /** The icon before the type; tapping it deletes the row. */
    fun setTitleImgId(id: Int): CostSettlementElement {
        titleImgId = id
        return this
    }

    /** The icon before the amount. */
    fun setValueImgId(id: Int): CostSettlementElement {
        valueImgId = id
        reload()
        return this
    }

    fun setMidText(text: String): CostSettlementElement {
        midText = text
        reload()
        return this
    }

    fun getMidText(): String = midText

    /** Whether the whole row takes taps, besides its type, income and amount. */
    fun setClickable(clickable: Boolean): CostSettlementElement {
        this.clickable = clickable
        return this
    }

    fun setonMidClick(action: () -> Unit): CostSettlementElement {
        onMidClick = action
        return this
    }

    fun setonTitleClick(action: () -> Unit): CostSettlementElement {
        onTitleClick = action
        return this
    }

    fun setonTitleDelClick(action: () -> Unit): CostSettlementElement {
        onTitleDelClick = action
        return this
    }

    fun setEdtValue(value: Float): CostSettlementElement {
        edtValue = value
        item.amount = value.toDouble()
        reload()
        return this
    }

    /** The amount shown in the row; 0 while none is typed. */
    fun getEdtValue(): Float = edtValue

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.isClickable = clickable && !isDisabled
        val enabled = !isDisabled

        val titleImg = helper.getView<ImageView>(R.id.titleImg)
        titleImg.setVisible(enabled && titleImgId != 0)
        if (titleImgId != 0) titleImg.setImageResource(titleImgId)
        titleImg.setOnClickListener { if (!isDisabled) onTitleDelClick?.invoke() }

        val titleTxt = helper.getView<TextView>(R.id.titleTxt)
        titleTxt.text = title
        titleTxt.setOnClickListener { if (!isDisabled) onTitleClick?.invoke() }

        val midTxt = helper.getView<TextView>(R.id.midTxt)
        midTxt.text = midText
        midTxt.setOnClickListener { if (!isDisabled) onMidClick?.invoke() }

        val valueImg = helper.getView<ImageView>(R.id.valueImg)
        valueImg.setVisible(valueImgId != 0)
        if (valueImgId != 0) valueImg.setImageResource(valueImgId)

        val valueEdt = helper.getView<EditText>(R.id.valueEdt)
        valueEdt.isEnabled = enabled
        listOf(titleTxt, midTxt, valueEdt).forEach { it.setTxtColor(if (enabled) R.color.fontDark else R.color.fontLight) }
        valueEdt.keepDecimal(2)
        valueEdt.bindText(edtValue.editText()) { text ->
            edtValue = text.amount() ?: 0f
            item.amount = edtValue.toDouble()
            notifyValueChanged()
        }
    }

    companion object {
        fun createInstance(tag: String, item: Item): CostSettlementElement = CostSettlementElement(tag, item)
    }
}
