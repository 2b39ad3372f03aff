package com.brarato.form.ext

import com.brarato.form.helper.Form
import com.brarato.form.model.Element

/**
 * Builds the form's elements in one block: the elements added in [block] replace the form's own.
 */
fun Form.create(block: MutableList<Element<*>>.() -> Unit) {
    val elements = mutableListOf<Element<*>>()
    elements.block()
    replaceElements(elements)
}
