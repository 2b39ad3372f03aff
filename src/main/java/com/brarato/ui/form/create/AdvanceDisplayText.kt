/*
 * Turns an advance pick into display text: the left description, then the right number, then a
 * suffix chosen by the left item's ID.
 */
package com.brarato.ui.form.create

import com.brarato.form.model.helpers.Convert
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.service.entity.litepal.IdentifiableModel

internal object AdvanceDisplayText :
    Convert<DoubleValue<IdentifiableModel, Int>, String> {
    override fun apply(value: DoubleValue<IdentifiableModel, Int>) = value.l.description + "${value.r}" + when {
        // IDs 1 and 5 take 天收租 and any other ID takes 号收租, so ID 2 with r = 10 gives the
        // description followed by "10号收租".
        value.l.ID == 1 -> "天收租"
        value.l.ID == 5 -> "天收租"
        else -> "号收租"
    }
}
