package com.brarato.ui.form.rule

import com.brarato.form.rule.Rule
import com.brarato.ui.form.model.FeeItem

/**
 * The amount of a fee item must be filled in and above min.
 */
class FeeItemRule(private val min: Float, private val tooSmallMsg: String, private val emptyMsg: String) :
    Rule<FeeItem>() {

    override fun isValid(value: FeeItem?): String? {
        val price = value?.price ?: return emptyMsg
        return if (price <= min) tooSmallMsg else null
    }
}
