package com.brarato.modules.contract.service.entity.response

/**
 * 合同详情中的分期备注
 */
data class ScattItem(val from: String? = null, val to: String? = null, val price: Float = 0f)
