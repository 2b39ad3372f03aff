package com.brarato.modules.billcenter.service.entity.response

/**
 * One item of a check-out settlement.
 */
data class PreList(
    val id: Int = 0,
    val typeId: Int = 0,
    val typeName: String? = null,
    val amount: Double = 0.0,
    val hasPay: Int = 0
)
