/*
 * Holds one wallet ledger row: trade number and time, type code, amount and resulting balance,
 * merchant, account nature, brand, and the card or order reference.
 */
package com.brarato.modules.wallet.service.enity.response

/**
 * Only merAlias may be null, so every other value must be supplied; tradeType and nature are plain
 * integer codes whose meanings are listed above.
 */
data class FinanceDetail(
        /**
         * 交易编号
         */
        val id: Long,
        /**
         * 交易时间（字符串）
         */
        val tradeTimeStr: String,
        /**
         * 交易类别（1：收入，2：提现到银行卡，3：转余额宝，4：提现手续费，5：代付收款，6：代付付款，8：提现到余额）
         */
        val tradeType: Int,
        /**
         * 交易金额
         */
        val tradeAmt: Float,
        /**
         * 账户余额
         */
        val balanceAmt: Float,
        /**
         * 商户ID
         */
        val merInfoId: Long,
        /**
         * 账户类型（0：钱包(备付金), 1: 提现账户（备付金））
         */
        val nature: Int,
        /**
         * 商户（名）,
         */
        val merAlias: String?,

        val firstName: String,
        /**
         * 交易品牌
         */
        val brand: String,
        /**
         * 收款银行卡或订单编号
         */
        val shroffAccount: String,
        /**
         * 代付清分明细Id
         */
        val tradeNo: String
)
