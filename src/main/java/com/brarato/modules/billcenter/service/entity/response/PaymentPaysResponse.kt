/*
 * Wraps a bill's payments under data, which may be null; BillDetailActivity passes it to
 * BillDetailForm with the bill.
 */
package com.brarato.modules.billcenter.service.entity.response

/**
 * The payments made on a bill.
 */
class PaymentPaysResponse(val data: ArrayList<Pay>? = arrayListOf()) {
    class Pay(
        val id: Int = 0,
        val hasPay: Int = 0,
        val amount: Float = 0f,
        val payDateStr: String = "",
        val receTypeStr: String? = null,
        val statusStr: String = ""
    )
}
