package com.brarato.modules.contract.service.entity.response

import java.io.Serializable

/**
 * 账单预览的一组
 */
data class PaymentGroupResponse(
    val type: Int = 0,
    val title: String = "",
    val payments: List<PaymentsBean> = listOf()
) {
    /** 预览中的一期账单 */
    data class PaymentsBean(
        val title: String? = null,
        val rentStart: String? = null,
        val rentEnd: String? = null,
        val deadline: String? = null,
        val amount: Double = 0.0
    ) : Serializable
}
