/*
 * A Retrofit interface of suspend calls for bill flows: the rent cycles a new bill can join,
 * adding and settling bills, deposit and booking refunds, ending a rent, check-out under approval
 * and rent reminders. Refunds come in read and submit pairs: the refund path pairs with
 * refund-received, and the refund-booking path pairs with refund-booking-received. Bodies are
 * Map<String, Any?>, so they may hold null values.
 */
package com.brarato.modules.billcenter.service.api

import com.brarato.modules.billcenter.service.entity.response.BillCycleResponse
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.PaymentRefundResponse
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.RentResponse
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Bills: adding, settling, refunds, check-out settlement and rent reminders.
 */
@JvmSuppressWildcards
interface BillService {
    /**
     * The cycles implement CheckModule, so a picker can show each one as "rentStart~rentEnd" and
     * track its checked state.
     */
    @GET("payments/bill-cycles")
    suspend fun getBillCycle(@Query("contractId") contractId: Int): CommonResponse<BillCycleResponse>

    @POST("payments/add-bills")
    suspend fun addBills(@Body values: Map<String, Any?>): ResponseBody

    /**
     * The same endpoint as BillEditApi.getPaymentInfo.
     */
    @GET("payments/{id}")
    suspend fun getPaymentInfo(@Path("id") paymentId: Int): PaymentInfoResponse

    /**
     * Settles (part of) a bill: money received or paid.
     */
    @POST("payments/received")
    suspend fun paymentReceived(@Body values: Map<String, Any?>): ResponseBody

    /**
     * Returns the items still to refund in prList.
     */
    @GET("contracts/{id}/refund")
    suspend fun getPaymentRefund(@Path("id") contractId: Int): PaymentRefundResponse

    /**
     * Despite the Deposit in its name, this reads the refund-booking path.
     */
    @GET("contracts/{id}/refund-booking")
    suspend fun getPaymentRefundDeposit(@Path("id") contractId: Int): PaymentRefundResponse

    @POST("payments/refund-received")
    suspend fun paymentRefundReceived(@Body values: Map<String, Any?>): ResponseBody

    @POST("payments/refund-booking-received")
    suspend fun paymentRefundDepositReceived(@Body values: Map<String, Any?>): ResponseBody

    /**
     * A null rentEnd is left out of the query string by Retrofit.
     */
    @GET("contracts/{id}/unrent-detail")
    suspend fun getUnrentDetail(@Path("id") contractId: Int, @Query("rentEnd") rentEnd: String?): RentResponse

    /**
     * Ends the rent directly, unlike the two check-out calls below that go through approval.
     */
    @POST("contracts/stop-rent")
    suspend fun stopRent(@Body values: Map<String, Any?>): ResponseBody

    @POST("contracts/refund")
    suspend fun refund(@Body values: Map<String, Any?>): ResponseBody

    /**
     * Check-out of a bill under approval.
     */
    @POST("contracts/unrent")
    suspend fun unrent(@Body values: Map<String, Any?>): ResponseBody

    /**
     * Check-out of a rent under approval.
     */
    @POST("contracts/checkout-unrent")
    suspend fun checkoutunrent(@Body values: Map<String, Any?>): ResponseBody

    /**
     * Sends a rent reminder message to the tenant.
     */
    @POST("notices/send-message")
    suspend fun sendMessageForRecent(@Body map: Map<String, Any?>): ResponseBody
}
