package com.brarato.filter.models

/**
 * Like Convert, for a value that may be missing; the result may be missing too.
 */
fun interface ConvertAllowNull<A, B> {
    fun apply(t: A?): B?
}
