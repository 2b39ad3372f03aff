package com.brarato.modules.billcenter.service.entity.response

import com.brarato.ui.form.CostSettlementElement

/**
 * What is left to refund of a contract's deposit or booking, item by item.
 */
class PaymentRefundResponse(
    val paymentId: Int = 0,
    val contractId: Int = 0,
    val billType: Int = 0,
    val rentConType: Int = 0,
    val paidDeposit: Double = 0.0,
    val payee: String? = null,
    val accountNo: String? = null,
    val bankId: Int = 0,
    val prList: ArrayList<PrListBean> = arrayListOf()
) {
    /**
     * One refund item; localTypeId 2 marks an item added on this screen, not yet on the server.
     */
    class PrListBean(
        var id: Long = 0,
        override var typeId: Int = 0,
        var localTypeId: Int = 0,
        var relateId: Int = 0,
        var typeName: String? = null,
        override var amount: Double = 0.0,
        override var hasPay: Int = 0,
        var status: Int = 0,
        var shareFlag: Int = 0
    ) : CostSettlementElement.Item
}
