package com.brarato.modules.contract.service.entity.response

/**
 * 快速预订的结果：新合同的 id
 */
data class BookResponse(val id: Int = 0, val contractId: Int = 0)
