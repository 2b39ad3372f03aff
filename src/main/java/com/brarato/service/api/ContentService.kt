package com.brarato.service.api

import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.NoticeResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * 提醒 (收款、付款、即将入住、即将退租、预定)
 */
interface ContentService {

    /**
     * 提醒列表, by actionType and the list filters, paged
     */
    @GET("notices")
    fun getNoticeContentData(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<CommonResponse<NoticeResponse>>
}
