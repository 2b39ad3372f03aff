package com.brarato.base.utils

object EmptyUtils {

    /**
     * Null, an empty CharSequence, collection, map or array, or a blank-free "" count as empty.
     */
    @JvmStatic
    fun isEmpty(obj: Any?): Boolean = when (obj) {
        null -> true
        is CharSequence -> obj.isEmpty()
        is Collection<*> -> obj.isEmpty()
        is Map<*, *> -> obj.isEmpty()
        is Array<*> -> obj.isEmpty()
        else -> false
    }

    @JvmStatic
    fun isNotEmpty(obj: Any?): Boolean = !isEmpty(obj)
}
