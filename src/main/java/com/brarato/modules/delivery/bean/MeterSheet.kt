package com.brarato.modules.delivery.bean

/**
 * 交割单中的一条抄表记录
 */
data class MeterSheet(
    val meterId: Int = 0,
    val name: String? = null,
    val readNum: Float? = null,
    val readDate: String? = null
)
