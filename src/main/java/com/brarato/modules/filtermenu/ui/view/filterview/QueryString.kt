package com.brarato.modules.filtermenu.ui.view.filterview

/**
 * The more-filter's values as request parameters: each value as its text, an empty one as null (so
 * the key leaves the request).
 */
fun toQueryString(params: Map<String, Any>): Map<String, Any?> =
    params.mapValues { (_, v) -> v.toString().ifEmpty { null } }
