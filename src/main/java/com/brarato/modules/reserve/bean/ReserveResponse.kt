package com.brarato.modules.reserve.bean

/**
 * 预约签约列表一条
 */
data class ReserveResponse(
    val id: Int = 0,
    val contractRecordId: Int = 0,
    val firstName: String? = null,
    val mobilePhone: String? = null,
    val addressFull: String? = null,
    val status: Int = 0
)
