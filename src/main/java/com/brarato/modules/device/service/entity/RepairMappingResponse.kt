package com.brarato.modules.device.service.entity

/**
 * 报修区域，其下是报修类别（[ChildBeanX]），再下是报修条目（[ChildBean]）
 */
class RepairMappingResponse(
    val id: Int,
    val name: String,
    val child: List<ChildBeanX>
)
