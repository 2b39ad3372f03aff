package com.brarato.modules.contract.service.entity.response

/**
 * 续租结果
 */
data class RenewalContractResponse(val id: Int = 0, val fmCheck: Int = 0)
