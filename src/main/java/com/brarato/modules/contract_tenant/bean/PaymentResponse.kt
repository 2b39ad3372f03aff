/*
 * Describes one previewed rent period: its dates, amount and itemized payments.
 */
package com.brarato.modules.contract_tenant.bean

/**
 * payments alone lacks a default and may be null.
 */
data class PaymentResponse(

        //结束日期
        val rentEnd: String = "",
        //租金
        val amount: Float = 0f,
        //支付条目
        val payments: List<PaymentsItem>?,
        //标题
        val title: String = "",
        //交租截止日
        val deadLine: String = "",
        //开始日期
        val rentStart: String = ""
)
