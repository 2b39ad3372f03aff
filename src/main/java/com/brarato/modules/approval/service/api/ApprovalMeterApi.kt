package com.brarato.modules.approval.service.api

import com.brarato.modules.approval.service.entity.response.PaymentInfo
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * 仪表账单审批
 */
interface ApprovalMeterApi {

    /**
     * 抄表记录（仪表账单）所在的合同账单
     */
    @GET("cost-records/{id}/payment")
    suspend fun getPaymentId(@Path("id") costId: Int): PaymentInfo
}
