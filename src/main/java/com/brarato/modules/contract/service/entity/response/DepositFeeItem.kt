package com.brarato.modules.contract.service.entity.response

/**
 * 合同详情中的押金项
 */
data class DepositFeeItem(val typeName: String? = null, val price: Float = 0f)
