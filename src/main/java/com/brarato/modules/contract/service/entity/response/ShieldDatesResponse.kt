package com.brarato.modules.contract.service.entity.response

/**
 * 房源不可租的一段日期（yyyy-MM-dd）
 */
data class ShieldDatesResponse(val startDate: String? = null, val endDate: String? = null)
