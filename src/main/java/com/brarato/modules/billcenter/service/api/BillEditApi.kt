/*
 * A Retrofit interface of suspend calls for editing one bill, keyed by payment id or, for refund
 * bills, contract id. Reads return PaymentInfoResponse or PaymentPaysResponse; writes return the
 * raw ResponseBody. @JvmSuppressWildcards keeps the Map bodies free of Java wildcard types, which
 * Retrofit cannot handle.
 */
package com.brarato.modules.billcenter.service.api

import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.PaymentPaysResponse
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Editing a bill: its items, remark and photos.
 */
@JvmSuppressWildcards
interface BillEditApi {
    /**
     * Returns the bill with its recordList; BillDetailActivity calls this first and getPaymentPays
     * after it.
     */
    @GET("payments/{id}")
    suspend fun getPaymentInfo(@Path("id") paymentId: Int): PaymentInfoResponse

    /**
     * The refund bill of a contract, its items in prList.
     */
    @GET("contracts/{id}/refund-bill")
    suspend fun getRefund(@Path("id") contractId: Int): PaymentInfoResponse

    /**
     * The booking counterpart of getRefund, looked up by contract id.
     */
    @GET("contracts/{id}/refund-booking-bill")
    suspend fun getRefundDeposit(@Path("id") contractId: Int): PaymentInfoResponse

    @PUT("payments/{id}/items")
    suspend fun editBill(@Path("id") paymentId: Int, @Body body: Map<String, Any>): ResponseBody

    /**
     * Refund bills are edited through refund-items, not through editBill.
     */
    @PUT("payments/{id}/refund-items")
    suspend fun editRefundBill(@Path("id") paymentId: Int, @Body body: Map<String, Any>): ResponseBody

    /**
     * The Any? value type lets the body carry null values.
     */
    @PUT("payments/{id}/remark")
    suspend fun putRemark(@Path("id") id: Int, @Body body: Map<String, Any?>): ResponseBody

    @PUT("payments/{id}/enclosure")
    suspend fun putImages(@Path("id") id: Int, @Body body: Map<String, Any?>): ResponseBody

    /**
     * The payments made on a bill.
     */
    @GET("payments/{id}/pays")
    suspend fun getPaymentPays(@Path("id") paymentId: Int): PaymentPaysResponse

    /**
     * BillDetailActivity sends {"deadLine": date} with the date picked in ChangeDateDialog.
     */
    @PUT("payments/{id}/deadline")
    suspend fun changeDeadLine(@Path("id") paymentId: Int, @Body body: Map<String, Any?>): ResponseBody

    /**
     * Sends no body; the id in the path is enough.
     */
    @PUT("payments/{id}/void")
    suspend fun voidBill(@Path("id") paymentId: Int): ResponseBody
}
