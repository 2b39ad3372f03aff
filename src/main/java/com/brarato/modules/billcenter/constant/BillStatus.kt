package com.brarato.modules.billcenter.constant

/**
 * Bill states by the server's status code: 1 settled, 2 pending, 6 void.
 */
object BillStatus {
    fun getName(status: Int): String = when (status) {
        1 -> "已结清"
        2 -> "待结清"
        6 -> "已作废"
        else -> ""
    }
}
