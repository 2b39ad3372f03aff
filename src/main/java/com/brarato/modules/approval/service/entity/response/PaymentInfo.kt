/*
 * Pairs two integer ids as an immutable value with generated equality.
 */
package com.brarato.modules.approval.service.entity.response

data class PaymentInfo(

    val id: Int,
    val paymentId: Int
)
