/*
 * Pre step that casts the element to FeeOnElement; a null element or any other type throws.
 */
package com.brarato.ui.form.create

import com.brarato.form.model.AddElement
import com.brarato.form.model.Element
import com.brarato.ui.form.FeeOnElement

internal object FeeOnElementCast :AddElement.Pre{
    override fun apply(element: Element<*>?): FeeOnElement {
        return element as FeeOnElement
    }
}
