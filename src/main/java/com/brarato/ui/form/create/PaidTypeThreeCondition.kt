/*
 * Condition that is true when the form's "paidType" element is a picker holding 3; a missing or
 * non-picker element gives false.
 */
package com.brarato.ui.form.create

import com.brarato.form.helper.Form
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.Condition

object PaidTypeThreeCondition:Condition{
    override fun execute(form: Form): Boolean {
        return (form.getElementByTag("paidType") as? PickerElement<*>)?.value == 3
    }
}
