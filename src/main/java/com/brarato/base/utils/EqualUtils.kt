package com.brarato.base.utils

object EqualUtils {

    /**
     * Null-safe: two nulls are equal.
     */
    @JvmStatic
    fun equals(a: Any?, b: Any?): Boolean = a == b
}
