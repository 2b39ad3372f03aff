/*
 * Declares the Retrofit endpoints for listing houses on promotion channels: the opened channels,
 * and the per-tab counts and house pages of one channel. They also cover listing or delisting in
 * batch, and setting commission on chosen houses or on every house under a tab and its filters.
 * All return Observables, and the batch and commission calls type their answer only as Any.
 */
package com.brarato.modules.promotion.data.api

import com.brarato.modules.promotion.data.response.FlavorStateRep
import com.brarato.modules.promotion.data.response.PromotionCommon
import com.brarato.modules.promotion.data.response.PromotionCountRep
import com.brarato.modules.promotion.data.response.PromotionOnlineOfflineRep
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Keeps the Map<String, Any> parameters without Java wildcards, so Retrofit accepts them as query
 * maps and bodies.
 */
@JvmSuppressWildcards
interface PromotionOnlineOfflineApi {

    /**
     * 开通的推广渠道
     */
    @GET("promotions/channels")
    fun getProductFlavors(@Query("status") status: Int): Observable<List<FlavorStateRep>>

    /**
     * 某渠道各标签下的房源数
     */
    @GET("promotions/channel-count")
    fun getHousePromotionCount(@Query("channelType") channelType: Int): Observable<PromotionCountRep>

    /**
     * 某渠道某标签（promotionTag）下的房源
     */
    @GET("promotions/channel-houses")
    fun getHouseList(@QueryMap map: Map<String, Any>): Observable<PromotionCommon<PromotionOnlineOfflineRep>>

    /**
     * 上架（isListed 1）或下架（0）到渠道（publishTypes）
     */
    @PUT("promotions/channel-houses/listed")
    fun batchUpdate(@Body map: Map<String, Any>): Observable<Any>

    /**
     * 给选中的房源设佣金
     */
    @PUT("promotions/commission")
    fun setCommission(@Body map: Map<String, Any>): Observable<Any>

    /**
     * 给某标签（及筛选条件）下的全部房源设佣金
     */
    @PUT("promotions/commission-by-condition")
    fun setCommissionByCondition(@Body map: Map<String, Any>): Observable<Any>
}
