/*
 * Backs a fee or deposit row whose value is a FeeItem made of a type picked from options and a
 * typed price. Each bind goes through convert. A tap on the type opens a SinglePicker over
 * options, a typed price goes through onPriceTyped, and the delete button removes the row from the
 * form and then tells onDelete. Options must be set before the user picks or types, because both
 * paths read them. The picker is kept so that onDestroy can close a dialog that is still open.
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
import com.brarato.ui.form.model.FeeItem
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.functions.Consumer

/**
 * A fee or deposit row: its type is picked from the options, its amount is typed in, and a row
 * that may be deleted removes itself from the form. The value is a FeeItem; a typed amount is
 * stored at once.
 */
open class FeeItemElement protected constructor(tag: String) : Element<FeeItem>(tag, 1190237712) {

    private var options: List<IdentifiableModel> = emptyList()
    private var hint: String? = null
    /**
     * The delete button shows only when this flag is set and the row is also not disabled.
     */
    private var canDelete = true
    private var onPriceChange: Consumer<Float>? = null
    private var onDelete: Consumer<Element<FeeItem>>? = null
    private var picker: SinglePicker<String>? = null

    init {
        layoutId = R.layout.element_fee_item
    }

    fun setOptions(options: List<IdentifiableModel>): FeeItemElement {
        this.options = options
        return this
    }

    fun setHint(hint: String): FeeItemElement {
        this.hint = hint
        return this
    }

    fun setCanDelete(canDelete: Boolean): FeeItemElement {
        this.canDelete = canDelete
        reload()
        return this
    }

    /** Gets each amount the user types; an empty amount is 0. */
    fun onPriceChange(consumer: Consumer<Float>): FeeItemElement {
        this.onPriceChange = consumer
        return this
    }

    /** Gets the row after it removed itself from the form. */
    fun onDelete(consumer: Consumer<Element<FeeItem>>): FeeItemElement {
        this.onDelete = consumer
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val typeTxt = helper.getView<TextView>(R.id.typeTxt)
        typeTxt.text = value?.type?.description ?: "请选择"
        typeTxt.setTxtColor(if (isDisabled) R.color.fontLight else R.color.fontDark)
        typeTxt.setOnClickListener { if (!isDisabled) pickType() }

        val priceEdt = helper.getView<EditText>(R.id.priceEdt)
        priceEdt.hint = hint
        priceEdt.isEnabled = !isDisabled
        priceEdt.keepDecimal(2)
        // The price is shown through editText, so 12.0 reads "12". Each change is parsed by
        // amount(), so "1,200" gives 1200f and empty text gives null.
        priceEdt.bindText(value?.price.editText()) { text -> onPriceTyped(text.amount()) }

        val deleteBtn = helper.getView<View>(R.id.deleteBtn)
        deleteBtn.setVisible(canDelete && !isDisabled)
        deleteBtn.setOnClickListener { delete() }
    }

    private fun pickType() {
        val titles = options.map { it.description }
        // A current type that is not among the options gives -1 here, and the next line coerces it
        // to 0. With no value, the picker starts on the first option.
        val selected = value?.let { v -> options.indexOfFirst { it.ID == v.type.ID } } ?: 0
        picker = SinglePicker(context, titles).setSelection(selected.coerceAtLeast(0)).also {
            it.show { index, _ ->
                val type = options[index]
                // A pick keeps the price already stored. The first pick, with no value yet,
                // creates the item with no price.
                value = value?.copy(type = type) ?: FeeItem(0, type, null)
            }
        }
    }

    private fun onPriceTyped(price: Float?) {
        // A price typed before any type is picked falls back to the first option. With no options,
        // the typing is dropped and onPriceChange is not called.
        val item = value ?: options.firstOrNull()?.let { FeeItem(0, it, null) } ?: return
        updateValue(item.copy(price = price), false)
        // The listener gets 0 for empty or unparsable text. For example, "abc" gives 0f while the
        // stored price stays null.
        onPriceChange?.accept(price ?: 0f)
    }

    private fun delete() {
        // The row leaves the form before onDelete runs, so the consumer sees it already removed.
        // With no form, only the consumer is called.
        form?.deleteFormElement(this)
        onDelete?.accept(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a type picker that is still open when the row goes away.
        picker?.dismiss()
    }

    companion object {
        fun createElement(tag: String): FeeItemElement = FeeItemElement(tag)
    }
}
