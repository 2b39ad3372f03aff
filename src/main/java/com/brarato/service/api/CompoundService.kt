package com.brarato.service.api

import com.brarato.service.entity.response.CommonResponse
import com.brarato.ui.form.model.Compound
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 小区
 */
interface CompoundService {

    /**
     * 按名称搜索城市内的小区
     */
    @GET("estates/search")
    fun search(@Query("cityId") cityId: String, @Query("searchKey") key: String): Observable<CommonResponse<Compound>>
}
