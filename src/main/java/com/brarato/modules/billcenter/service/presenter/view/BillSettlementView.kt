/*
 * The screen side of settlement: the title follows hasPay, the form shows a whole bill or a refund
 * item by item, and a dialog confirms the submit.
 */
package com.brarato.modules.billcenter.service.presenter.view

import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.PaymentRefundResponse

interface BillSettlementView {
    fun showTitleName(hasPay: Int)
    fun createFormReceivable(data: PaymentInfoResponse)
    fun createFormRefund(data: PaymentRefundResponse)
    fun showSubmitSuccessDialog()
}
