/*
 * Validates a FeeCon amount, returning a message asking for that fee type's amount when the fee is
 * empty, a must-be-above-zero message when it is 0 or less, and null when it is valid.
 */
package com.brarato.ui.form.rule

import com.brarato.base.utils.EmptyUtils
import com.brarato.form.rule.Rule
import com.brarato.ui.form.model.FeeCon

/**
 * description: 费用公用的规则，校验金额.默认必填，大于0
 */

class FeeConRule : Rule<FeeCon>() {
    override fun isValid(t: FeeCon?): String? {
        return if (EmptyUtils.isEmpty(t?.fee)) {
            "请填写${t?.feeType?.description}金额"
        } else {
            if (t!!.fee <= 0f) {
                "${t.feeType.description}需大于0"
            } else {
                null
            }
        }
    }
}
