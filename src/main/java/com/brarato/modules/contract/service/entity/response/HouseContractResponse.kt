package com.brarato.modules.contract.service.entity.response

/**
 * 房源的历史租约一条
 */
data class HouseContractResponse(
    val contractId: Int = 0,
    val actionStatus: Int = 0,
    val firstName: String? = null,
    val mobilePhone: String? = null,
    val rentStart: String? = null,
    val rentEnd: String? = null,
    val statusStr: String? = null
)
