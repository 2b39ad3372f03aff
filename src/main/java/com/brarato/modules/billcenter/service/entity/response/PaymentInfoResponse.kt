package com.brarato.modules.billcenter.service.entity.response

/**
 * A bill with its line items (recordList) and its payee's account.
 */
class PaymentInfoResponse(
    val id: Int = 0,
    val contractId: Int = 0,
    val paymentType: Int = 0,
    val billType: Int = 0,
    val typeName: String = "",
    val firstName: String? = null,
    val address: String = "",
    val status: Int = 0,
    val hasPay: Int = 0,
    val payment: Float = 0f,
    val leftPayment: Float = 0f,
    val recePayment: Float = 0f,
    val deadLine: String = "",
    val wasteDate: String? = null,
    val remark: String? = null,
    val enclosure: String? = null,
    val payee: String? = null,
    val accountNo: String? = null,
    val bankId: Int = 0,
    val operateAccount: String? = null,
    val recordList: ArrayList<RecordListBean> = arrayListOf(),
    val prList: ArrayList<RecordListBean>? = null
)
