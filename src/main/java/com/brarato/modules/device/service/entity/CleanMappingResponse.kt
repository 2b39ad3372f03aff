package com.brarato.modules.device.service.entity

/**
 * 保洁类型
 */
class CleanMappingResponse(
    val type: Int,
    val typeName: String
)
