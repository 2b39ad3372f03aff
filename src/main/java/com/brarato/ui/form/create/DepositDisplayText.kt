/*
 * Renders a deposit pick as the left description, a slash, then text for the right number, so r =
 * 2 gives "description / 押2".
 */
package com.brarato.ui.form.create

import com.brarato.form.model.helpers.Convert
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.service.entity.litepal.IdentifiableModel

internal object DepositDisplayText :
    Convert<DoubleValue<IdentifiableModel, Int>, String> {
    override fun apply(value: DoubleValue<IdentifiableModel, Int>) =
        value.l.description + " / " + when (value.r) {
            // The values 0 and 99 get fixed labels instead of the number, the same as in
            // DepositTypeLabel.
            0 -> "无押金"
            99 -> "押自定义"
            else -> "押${value.r}"
        }
}
