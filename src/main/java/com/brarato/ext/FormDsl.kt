package com.brarato.ext

import com.brarato.form.helper.Form
import com.brarato.form.model.Element

/**
 * Collects the elements of a form built with [create]: `add(e)`, `+e` or [put].
 */
class FormBuilder(val form: Form) {
    val elements = arrayListOf<Element<*>>()

    fun add(element: Element<*>) {
        elements.add(element)
    }

    operator fun Element<*>.unaryPlus() {
        elements.add(this)
    }
}

/**
 * Builds the whole form anew: the elements the block adds replace the present ones.
 */
fun Form.create(block: FormBuilder.() -> Unit) {
    val builder = FormBuilder(this)
    builder.block()
    replaceElements(builder.elements)
}

/**
 * Sets the element up with init, then adds it.
 */
fun <E : Element<*>> FormBuilder.put(element: E, init: E.() -> Unit) {
    element.init()
    add(element)
}
