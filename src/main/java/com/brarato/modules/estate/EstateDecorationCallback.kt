package com.brarato.modules.estate

/**
 * Groups of the estate index: rows with the same id share one letter head; null is no group.
 */
interface EstateDecorationCallback {
    fun getGroupId(position: Int): Int?

    fun getGroupFirstLine(position: Int): String?
}
