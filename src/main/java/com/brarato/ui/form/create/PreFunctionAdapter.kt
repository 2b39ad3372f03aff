/*
 * Adapts a plain Kotlin function to AddElement.Pre by passing each element, null included, to that
 * function.
 */
package com.brarato.ui.form.create

import com.brarato.form.model.AddElement
import com.brarato.form.model.Element

class PreFunctionAdapter(private val function:(Element<*>?)->Element<*>?):AddElement.Pre{
    override fun apply(element: Element<*>?): Element<*>? {
        return function(element)
    }
}
