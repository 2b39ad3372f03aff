/*
 * Shows a title, a subtitle and a value with decoration turned off. setSubTitle stores the
 * subtitle and returns the element for chaining after createInstance, and convert writes all three
 * texts on each bind.
 */
package com.brarato.ui.form

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element

class CustomTextElement(tag: String?) : Element<String>(tag, 1776234686) {
    private var mSubTitle = ""

    init {
        layoutId = R.layout.element_custom_text
        decoration = false
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        // The title id comes from com.brarato.jinxiu.R, while the other two ids come from the
        // app's R.
        helper.setText(com.brarato.jinxiu.R.id.tv_title, title)
                .setText(R.id.tv_subTitle, mSubTitle)
                .setText(R.id.tv_value, value)
    }

    companion object {
        fun createInstance(tag: String? = null): CustomTextElement {
            return CustomTextElement(tag)
        }
    }

    fun setSubTitle(text: String): CustomTextElement {
        mSubTitle = text
        return this
    }

}
