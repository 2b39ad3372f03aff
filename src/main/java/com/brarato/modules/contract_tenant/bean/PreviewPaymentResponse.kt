/*
 * Wraps the payment preview periods plus a deposit flag.
 */
package com.brarato.modules.contract_tenant.bean

data class PreviewPaymentResponse(
        val paymentPreviewList: List<PaymentResponse>?,
        //共有 0没有  1有
        val hasDeposit: Int = 0
)
