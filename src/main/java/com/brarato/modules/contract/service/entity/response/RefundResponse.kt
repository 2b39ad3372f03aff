package com.brarato.modules.contract.service.entity.response

import com.brarato.service.entity.response.Refund

/**
 * 退租/退订的结算
 */
data class RefundResponse(
    val paymentId: Int? = null,
    val payee: String? = null,
    val bankId: Int? = null,
    val accountNo: String? = null,
    val prList: List<Refund>? = null
)
