package com.brarato.ui.form.create

/**
 * The label of the kind of bill a new fee goes into: 1 a bill of its own, 2 an existing bill of
 * a payment cycle.
 */
internal object BillTypeLabel : (Int) -> String {
    override fun invoke(type: Int) = if (type == 2) "周期账单" else "独立账单"
}
