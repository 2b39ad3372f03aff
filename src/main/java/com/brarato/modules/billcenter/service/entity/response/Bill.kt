package com.brarato.modules.billcenter.service.entity.response

/**
 * One bill of a contract's bill list.
 */
data class Bill(
    val id: Int = 0,
    val paymentId: Int = 0,
    val typeName: String? = null,
    val payment: Double = 0.0,
    val leftPayment: Double = 0.0,
    val hasPay: Int = 0,
    val status: Int = 0,
    val deadLine: String? = null,
    val rentStart: String? = null,
    val rentEnd: String? = null
)
