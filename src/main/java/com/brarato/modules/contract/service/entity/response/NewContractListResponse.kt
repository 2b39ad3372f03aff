package com.brarato.modules.contract.service.entity.response

/**
 * 合同列表一条
 */
data class NewContractListResponse(
    val id: Int = 0,
    val firstName: String? = null,
    val mobilePhone: String? = null,
    val addressFull: String? = null,
    val rentStart: String? = null,
    val rentEnd: String? = null,
    val status: Int = 0
)
