package com.brarato.modules.house.service.entity.response

/**
 * 锁定房源
 */
class LockHouse (
    val lockReason: String,
    val lockStartTime: Long,
    val lockEndTime: Long,
    val allTimeLock: Boolean = false, /*是否永久锁定*/
    val lock: Boolean = false
)
