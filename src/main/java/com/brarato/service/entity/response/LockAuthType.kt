package com.brarato.service.entity.response

/**
 *description 锁授权类型
 */
data class LockAuthType(
    val id: Int,
    val name: String,
    val desc: Any?,
    val authFlag: Int,
    val startTime: Int,
    val endTime: Int
)
