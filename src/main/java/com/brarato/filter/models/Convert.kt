package com.brarato.filter.models

/**
 * Turns an option (or a filter's value) into its text.
 */
fun interface Convert<A, B> {
    fun apply(t: A): B
}
