/*
 * Rejects an agreed deposit whose price is null, returning a prompt that names its type.
 */
package com.brarato.modules.contract.ui.fragment.model

import com.brarato.form.rule.Rule
import com.brarato.ui.form.model.FeeItem

/**
 * @Description 约定押金rule
 */
class ConventDepositRule : Rule<FeeItem>() {
    override fun isValid(deposit: FeeItem): String? {
        return if (deposit.price == null) "请填写${deposit.type.description}" else null
    }
}
