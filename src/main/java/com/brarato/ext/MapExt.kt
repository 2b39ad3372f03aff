/*
 * Converts untyped values into typed lists and maps by casting each element, and applies a map of
 * updates to a mutable map.
 */
package com.brarato.ext

inline fun <reified T> Any.asList(): List<T>? {
    return takeIf { it is List<*> }
        ?.let {
            return@let try {
                (it as List<Any>).map { any -> any as T }
            } catch (e: Throwable) {
                null
            }
        }
}

inline fun <reified K, reified V> Any.asMap(): Map<K, V>? {
    var result: Map<K, V>? = null
    takeIf { it is Map<*, *> }
        ?.let {
            // Unlike asList, a failed cast is printed and null is returned.
            try {
                result = (it as Map<Any, Any>).map { entry ->
                    (entry.key as K) to (entry.value as V)
                }.toMap()
            } catch (io: Throwable) {
                io.printStackTrace()
            }
        }
    return result
}

/**
 * The entries with a String key and a non-null value; the others are skipped.
 */
fun Map<*, *>.stringKeyed(): Map<String, Any> =
    mapNotNull { (k, v) -> if (k is String && v != null) k to v else null }.toMap()

/**
 * A null value removes its key and any other value adds or replaces it, e.g. {a=1, b=2} with
 * {a=null, c=3} becomes {b=2, c=3}.
 */
fun MutableMap<String, Any>.filterMap(filterMap: Map<String, Any?>){
    filterMap.forEach { (k, v) ->
        if (v == null) remove(k) else put(k, v)
    }
}
