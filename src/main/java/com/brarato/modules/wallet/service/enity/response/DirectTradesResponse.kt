package com.brarato.modules.wallet.service.enity.response

/**
 * 代付清分明细列表的实体类
 */
data class DirectTradesResponse(
        val offset: Int = 0,
        val pageTotal: Int = 0,
        val data: List<DirectTradeItem>?,
        val count: Int = 0,
        val pageSize: Int = 0,
        val feeSum: Float? = 0F,
        val searchKey: String? = null,
        val receiveAmountSum: Double = 0.0,
        val pageNum: Int = 0,
        val totalSum: Float? = null,
        val totalAmount: Float? = null,
        val limit: Int = 0,
        val fetchTime: Long = 0,
        val receiveCount: Int = 0,
        val payAmountSum: Double = 0.0
)
