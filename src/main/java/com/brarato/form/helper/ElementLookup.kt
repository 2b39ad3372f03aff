package com.brarato.form.helper

import com.brarato.form.model.Element

/**
 * The element with this tag as an E, or null when there is none. An explicit type argument picks
 * this over the member: `form.getElementByTag<InputIdCardElement>("idNum")`.
 */
@Suppress("UNCHECKED_CAST")
fun <E : Element<*>> Form.getElementByTag(tag: String): E? = getElementByTag(tag) as E?
