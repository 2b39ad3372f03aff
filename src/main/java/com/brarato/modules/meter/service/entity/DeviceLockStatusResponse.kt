package com.brarato.modules.meter.service.entity

/**
 * 门锁状态：onoffline 1 在线，2 离线；lockState 1 已上锁，2 已打开
 */
class DeviceLockStatusResponse {
    var lockId: Int = 0
    var onoffline: Int = 0
    var lockState: Int = 0
}
