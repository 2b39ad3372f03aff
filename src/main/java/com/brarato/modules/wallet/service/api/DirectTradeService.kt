package com.brarato.modules.wallet.service.api

import com.brarato.modules.wallet.service.enity.response.DirectTradesResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * 直连对账：代付清分明细与核销
 */
@JvmSuppressWildcards
interface DirectTradeService {

    /**
     * 明细列表与合计（status、confirmState、start、end，分页）
     */
    @GET("direct-trades")
    fun directTrades(@QueryMap map: Map<String, Any>): Observable<DirectTradesResponse>

    /**
     * 确认到账
     */
    @PUT("direct-trades/{id}/confirm")
    fun confirmReceive(@Path("id") id: Int): Observable<ResponseBody>
}
