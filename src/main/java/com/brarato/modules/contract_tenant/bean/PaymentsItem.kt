/*
 * One labeled amount line listed inside a PaymentResponse.
 */
package com.brarato.modules.contract_tenant.bean

data class PaymentsItem(
        //租金
        var amount: Float = 0f,
        //租金描述
        val typeName: String = ""
)
