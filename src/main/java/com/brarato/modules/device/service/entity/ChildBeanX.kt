package com.brarato.modules.device.service.entity

/**
 * 报修类别和它的条目
 */
class ChildBeanX(
    val id: Int,
    val name: String,
    val child: List<ChildBean>
)
