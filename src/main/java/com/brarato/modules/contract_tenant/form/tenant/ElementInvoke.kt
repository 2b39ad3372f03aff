package com.brarato.modules.contract_tenant.form.tenant

import com.brarato.form.model.Element

/**
 * Runs [block] on a looked-up element as an [E]: `form.getElementByTag("price")<InputElement<Any?>> { ... }`;
 * the receiver is null when the element is missing or of another type.
 */
@Suppress("UNCHECKED_CAST")
internal inline operator fun <reified E> Element<*>?.invoke(block: E?.() -> Unit) = (this as? E).block()

/** The looked-up element as an [E], or null. */
internal inline operator fun <reified E> Element<*>?.invoke(): E? = this as? E
