package com.brarato.modules.device.service.entity

/**
 * 报修条目
 */
class ChildBean(
    val id: Int,
    val name: String
)
