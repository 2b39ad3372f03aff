package com.brarato.modules.contract.service.entity.response

/**
 * A period in which a house can't be rented (yyyy-MM-dd dates).
 */
data class ShieldDatesResponse(
    val startDate: String?,
    val endDate: String?
)
