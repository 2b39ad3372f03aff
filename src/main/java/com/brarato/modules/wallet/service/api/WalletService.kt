/*
 * Declares the wallet's Retrofit endpoints: department levels, balance figures, monthly income,
 * paged trade records, bound cards, withdrawal, the phone code and the pay password. Each returns
 * an RxJava Observable, so no request goes out until it is subscribed. proceedsIncome and userCode
 * are property getters, and each read builds a new call.
 */
package com.brarato.modules.wallet.service.api

import com.brarato.modules.wallet.service.enity.response.BankInfoResponse
import com.brarato.modules.wallet.service.enity.response.ModifyPayPsResponse
import com.brarato.modules.wallet.service.enity.response.TradeResponse
import com.brarato.modules.wallet.service.enity.response.WalletProceedsInfo
import com.brarato.modules.wallet.service.enity.response.WithdrawCashResponse
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.DepartLevel
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap

/**
 * Keeps Kotlin from turning Map<String, Any> into Map<String, ? extends Object> in the Java
 * signatures; Retrofit rejects wildcard parameter types, so the map parameters would fail without
 * it.
 */
@JvmSuppressWildcards
interface WalletService {

    /**
     * 部门层级（showEmployee、leafEmployee、selfLimit）
     */
    @GET("departments/levels")
    fun getDepartLevel(@QueryMap map: Map<String, Int>): Observable<List<List<DepartLevel>>>

    /**
     * 钱包收益：余额、可提现金额、累计收入、是否设置了支付密码
     */
    @GET("wallet/proceeds-info")
    fun getProceedsInfo(): Observable<WalletProceedsInfo>

    /**
     * 近六个月的月收入，最早的在前
     */
    @get:GET("wallet/proceeds-income")
    val proceedsIncome: Observable<List<Float>>

    /**
     * 交易记录（分页，可按部门筛选）
     */
    @GET("wallet/trade-records")
    fun getTradeRecorder(@QueryMap map: Map<String, Any>): Observable<CommonResponse<TradeResponse>>

    /**
     * 绑定的银行卡
     */
    @GET("wallet/banks")
    fun getBankInfo(): Observable<List<BankInfoResponse>>

    /**
     * 提现（applicationVol、bindBankId、transpw：支付密码的 MD5）
     */
    @POST("wallet/withdraw")
    fun withdrawCash(@Body map: Map<String, Any?>): Observable<WithdrawCashResponse>

    /**
     * 给当前用户的手机发验证码
     */
    @get:POST("wallet/user-code")
    val userCode: Observable<ResponseBody>

    /**
     * 设置支付密码（newPayCode：MD5，code：验证码）
     */
    @PUT("wallet/pay-code")
    fun modifyPayPs(@Body map: Map<String, Any>): Observable<ModifyPayPsResponse>
}
