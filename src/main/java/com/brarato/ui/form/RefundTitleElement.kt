package com.brarato.ui.form

import com.brarato.R
import com.brarato.form.model.Element

/**
 * The column titles above the refund rows of a settlement list: type, income or outgoing, amount.
 */
class RefundTitleElement private constructor() : Element<Any>("", -329841551) {

    init {
        layoutId = R.layout.element_refund_title
        decoration = false
    }

    companion object {
        fun newInstance(): RefundTitleElement = RefundTitleElement()
    }
}
