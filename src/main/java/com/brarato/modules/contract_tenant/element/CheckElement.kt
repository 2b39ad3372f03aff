/*
 * Renders a title and a checkbox image for a Boolean form element, choosing the checked or
 * unchecked drawable from the current value and toggling the value on tap unless the element is
 * disabled.
 */
package com.brarato.modules.contract_tenant.element

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.setTintColor
import com.brarato.form.model.Element

class CheckElement(tag: String) : Element<Boolean>(tag) {
    init {
        layoutId = R.layout.element_check
    }

    override fun convert(helper: BaseViewHolder) {
        val titleTxt = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        titleTxt.text = title

        val img = helper.itemView.findViewById<ImageView>(R.id.img)
        // Only true shows the checked, tinted drawable; false and null both show the unchecked
        // one.
        if (value == true) {
            img.setImageResource(R.drawable.ic_check_true)
            img.setTintColor()
        } else {
            img.setImageResource(R.drawable.ic_check_false)
        }

        img.setOnClickListener {
            if (!isDisabled) {
                value = !value!!
            }
        }
        super.convert(helper)
    }
}
