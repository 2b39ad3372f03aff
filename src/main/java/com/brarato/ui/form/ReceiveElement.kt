package com.brarato.ui.form

import android.widget.TextView
import com.brarato.R
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.ext.formatNum
import com.brarato.form.model.Element
import com.chad.library.adapter.base.BaseViewHolder
import java.io.Serializable

/**
 * What to do with the balance (余额) a bill item keeps when less than its pending amount is paid:
 * the row shows the item's type, the balance and how it is handled, picked from the options. The
 * value is the Item sent to the server under the row's tag.
 *
 * Handling: 1 writes the balance off (减免), 2 carries it into the next bill (rent and fee bills
 * only, paymentType 1 and 2), 3 keeps it pending, to be collected or paid later.
 */
class ReceiveElement private constructor(
    tag: String,
    private val id: Int,
    @Suppress("UNUSED_PARAMETER") leftPayment: Double,
    private val paymentType: Int,
    private val hasPay: Boolean
) : Element<ReceiveElement.Item>(tag, 218730625) {

    /** The handling of one item's balance, as the server takes it. */
    class Item(val id: Int, val operType: Int, val amount: Double, val paymentType: Int) : Serializable

    private var balance: Double = 0.0
    private var picker: SinglePicker<String>? = null

    init {
        layoutId = R.layout.element_receive
        setValueWithOutValueChange(Item(id, OPER_KEEP, balance, paymentType))
    }

    /** The handlings this item offers, by operType. */
    private fun options(): List<Pair<Int, String>> = listOfNotNull(
        OPER_KEEP to if (hasPay) "保留待收" else "保留待付",
        if (paymentType == 1 || paymentType == 2) OPER_NEXT_BILL to "转入下期账单" else null,
        OPER_WRITE_OFF to if (hasPay) "减免" else "无需支付"
    )

    /** Sets the balance: the pending amount less what is paid now. */
    fun setMid(balance: Double): ReceiveElement {
        this.balance = balance
        value?.let { setValueWithOutValueChange(Item(id, it.operType, balance, paymentType)) }
        return this
    }

    /** Whether there is no balance to handle. */
    fun needHidden(): Boolean = balance <= 0.0

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.getView<TextView>(R.id.titleTxt).text = title
        helper.getView<TextView>(R.id.midTxt).text = balance.formatNum()
        val operTxt = helper.getView<TextView>(R.id.operTxt)
        operTxt.text = options().firstOrNull { it.first == value?.operType }?.second ?: "请选择"
        operTxt.setOnClickListener { if (!isDisabled) pick() }
    }

    private fun pick() {
        val options = options()
        val selected = options.indexOfFirst { it.first == value?.operType }.coerceAtLeast(0)
        picker = SinglePicker(context, options.map { it.second }).setSelection(selected).also {
            it.show { index, _ -> value = Item(id, options[index].first, balance, paymentType) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        picker?.dismiss()
    }

    companion object {
        const val OPER_WRITE_OFF = 1
        const val OPER_NEXT_BILL = 2
        const val OPER_KEEP = 3

        /**
         * @param leftPayment the item's pending amount; until setMid, all of it is paid now
         * @param hasPay whether the item is income (收款); else it is paid out
         */
        fun createInstance(tag: String, id: Int, leftPayment: Double, paymentType: Int, hasPay: Boolean): ReceiveElement =
            ReceiveElement(tag, id, leftPayment, paymentType, hasPay)
    }
}
