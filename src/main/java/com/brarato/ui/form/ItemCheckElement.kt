/*
 * Renders an element's title and value into two text views of a check-item row; the private
 * constructor leaves createInstance as the only way to build one.
 */
package com.brarato.ui.form

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element

class ItemCheckElement private constructor(tag: String) :
    Element<String>(tag, 1465886631) {

    init {
        setLayoutId(R.layout.form_item_check_element)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.setText(R.id.elementTitle, title)
            .setText(R.id.elementValue, value)
    }

    companion object {
        fun createInstance(tag: String = ""): ItemCheckElement {
            return ItemCheckElement(tag)
        }
    }
}
