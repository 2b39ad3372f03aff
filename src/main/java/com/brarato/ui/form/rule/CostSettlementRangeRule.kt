package com.brarato.ui.form.rule

import com.brarato.form.rule.Rule
import com.brarato.ui.form.CostSettlementElement

/**
 * The amount of a settlement item may not be below min.
 */
class CostSettlementRangeRule(private val min: Float, private val msg: String) :
    Rule<CostSettlementElement.Item>() {

    override fun isValid(value: CostSettlementElement.Item?): String? =
        if (value == null || value.amount < min) msg else null
}
