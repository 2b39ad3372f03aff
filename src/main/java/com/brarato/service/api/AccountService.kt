package com.brarato.service.api

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 记账
 */
interface AccountService {

    /**
     * 新增一笔记账 (bill type, the house or contract it belongs to, payment and its items)
     */
    @POST("accounts")
    suspend fun addAccount(@Body map: Map<String, @JvmSuppressWildcards Any?>): ResponseBody
}
