package com.brarato.modules.contract.ui.fragment.create

/**
 * The form values carried in an argument or an event: a map with String keys; entries of other
 * keys or null values are left out. Null when this is no map.
 */
internal fun Any?.asParams(): Map<String, Any>? = (this as? Map<*, *>)?.entries
    ?.filter { it.key is String && it.value != null }
    ?.associate { it.key as String to it.value!! }
