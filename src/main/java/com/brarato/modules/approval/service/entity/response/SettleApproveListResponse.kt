package com.brarato.modules.approval.service.entity.response

/**
 * One check-out settlement under approval. unrentStatus: 1 waiting, 2 passed, 4 rejected.
 */
data class SettleApproveListResponse(
    val id: Int = 0,
    val contractId: Int = 0,
    val address: String = "",
    val rentCycle: String = "",
    val payment: String = "",
    val unrentEmployee: String = "",
    val unrentStatus: Int = 0,
    val unrentStatusName: String = "",
    val approvalRemark: String? = null
)
