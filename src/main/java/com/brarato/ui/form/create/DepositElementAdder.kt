/*
 * Adder that builds one fee-item element per index, tagged "deposit_<index>", with the given
 * deposit models as options and checked by ConventDepositRule.
 */
package com.brarato.ui.form.create

import com.brarato.form.model.AddElement
import com.brarato.form.model.Element
import com.brarato.modules.contract.ui.fragment.model.ConventDepositRule
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.form.FeeItemElement
import com.brarato.ui.form.model.FeeItem

internal class DepositElementAdder(private val depositList:List<IdentifiableModel>):AddElement.Adder{
    override fun make(index: Int): Element<*> {
        return FeeItemElement.createElement("deposit_$index")
                .setHint("必填")
                .setOptions(depositList)
                .setValue(if (depositList.isNotEmpty()) FeeItem(0, depositList[0], null) else null)
                .addRule(ConventDepositRule())
    }

}
