package com.brarato.modules.billcenter.service.entity.response

/**
 * 一笔账单
 */
data class Bill(val id: Int = 0)
