/*
 * The screen side of the rent check-out flow: the presenter builds the form from a RentResponse
 * with the in and out totals, refreshes those totals, and fills the in and out item lists.
 */
package com.brarato.modules.billcenter.service.presenter.view

import com.brarato.service.entity.response.RentResponse

interface BillRentView {
    fun createFormBillRent(response: RentResponse, amountIn: Double, amountOut: Double)
    fun refreshPayment(amountIn: Double, amountOut: Double)
    fun setPreListIn(beans: ArrayList<RentResponse.PrListBean>)
    fun setPreListOut(beans: ArrayList<RentResponse.PrListBean>)
}
