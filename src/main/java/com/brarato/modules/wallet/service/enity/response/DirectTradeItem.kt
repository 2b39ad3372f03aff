package com.brarato.modules.wallet.service.enity.response

import java.io.Serializable

/**
 * 代付清分明细的一行（详情页经 Intent 传入，故可序列化）
 */
data class DirectTradeItem(
        val id: Int = 0,
        /**
         * 1：租金账单，其它：仪表充值
         */
        val tradeItemType: Int = 0,
        val firstName: String = "",
        val address: String? = null,
        val addressFull: String = "",
        val orderAmount: Double = 0.0,
        val payAmount: Double = 0.0,
        val fee: Double = 0.0,
        val receiveAmount: Double = 0.0,
        val payTimeStr: String = "",
        val paySubChannelStr: String = "",
        val settlementTimeStr: String = "",
        val statusStr: String = "",
        /**
         * 1：待核销，2：已核销
         */
        val confirmState: Int = 0,
        val confirmStateStr: String = ""
) : Serializable
