package com.brarato.modules.device.service.entity

/**
 * 工单的一条跟进记录：谁（trackUserName）在何时（trackDateFormat）做了什么（comment）
 */
class ManagerRecorder(
    val trackDateFormat: String?,
    val trackUserName: String?,
    val comment: String?
)
