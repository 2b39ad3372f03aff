package com.brarato.modules.customer.service.bean

/**
 * 一条跟进记录
 */
data class FollowUpInfoResponse(
    val id: Int = 0,
    val trackDateFormat: String = "",
    val actionFormat: String = ""
)
