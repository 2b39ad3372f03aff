package com.brarato.utils

/**
 * Request maps are sent without their null entries.
 */
object MapRemoveNullUtil {

    @JvmStatic
    fun removeNullValue(map: MutableMap<String, *>) {
        val entries = map.entries.iterator()
        while (entries.hasNext()) {
            if (entries.next().value == null) entries.remove()
        }
    }
}
