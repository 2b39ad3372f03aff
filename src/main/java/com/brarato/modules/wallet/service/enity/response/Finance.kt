package com.brarato.modules.wallet.service.enity.response

/**
 * 钱包明细的实体类
 */
data class Finance(
        val sum: Sum,
        val list: ArrayList<FinanceDetail>
)
