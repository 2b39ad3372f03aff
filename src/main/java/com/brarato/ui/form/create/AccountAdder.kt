package com.brarato.ui.form.create

import com.brarato.form.model.AddElement
import com.brarato.form.model.Element
import com.brarato.service.entity.litepal.Feature
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.form.FeeItemElement
import com.brarato.ui.form.model.FeeItem
import com.brarato.ui.form.rule.FeeItemRule

/**
 * Makes the fee rows added to a new bill: row n is tagged "bill_n", offers the accounts (账户) as
 * its types, starts on the first one, and reports its amount and its deletion with position n.
 */
internal class AccountAdder(accounts: List<Feature>) : AddElement.Adder {

    private val options: List<IdentifiableModel> = accounts.map { AccountOption(it) }

    override fun make(index: Int): Element<*> {
        return FeeItemElement.createElement("bill_$index")
            .setOptions(options)
            .setHint("必填")
            .onPriceChange(BillItemChangedConsumer(index))
            .onDelete(BillItemDeleteConsumer(index))
            .setValue(options.firstOrNull()?.let { FeeItem(0, it, null) })
            .addRule(FeeItemRule(0f, "费用金额需大于0", "请填写费用金额"))
    }

    /** An account as a fee type. */
    private class AccountOption(private val account: Feature) : IdentifiableModel {
        override val ID: Int
            get() = account.id ?: 0
        override val description: String
            get() = account.name.orEmpty()
    }
}
