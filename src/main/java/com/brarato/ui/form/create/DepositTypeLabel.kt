/*
 * Labels a deposit count, with fixed text for 0 and 99 and the number otherwise, so 3 gives "押3".
 */
package com.brarato.ui.form.create

internal object DepositTypeLabel : (Int) -> String {
    override fun invoke(deposit: Int) = when (deposit) {
        0 -> "无押金"
        99 -> "押自定义"
        else -> "押$deposit"
    }
}
