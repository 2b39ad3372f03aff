package com.brarato.modules.wallet.service.enity.response

/**
 * 绑定的一张银行卡；提现页按位置解构（名称第 3 项，卡号第 4 项，尾号第 5 项，图标第 8 项）
 */
data class BankInfoResponse(
        val id: Int,
        val bankId: Int,
        val bankName: String,
        val bankAcount: String,
        val tailNumber: String,
        val accountName: String,
        val bankType: Int,
        val icon: String?
)
