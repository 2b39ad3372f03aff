/*
 * Shows only the element's value in the version text view of its row; the title isn't displayed,
 * and createInstance is the only way to build one.
 */
package com.brarato.ui.form

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element

class ItemVersionElement private constructor(tag: String) :
    Element<String>(tag, 1144954135) {

    init {
        setLayoutId(R.layout.form_item_version_element)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.setText(R.id.tv_version, value)
    }

    companion object {
        fun createInstance(tag: String = ""): ItemVersionElement {
            return ItemVersionElement(tag)
        }
    }
}
