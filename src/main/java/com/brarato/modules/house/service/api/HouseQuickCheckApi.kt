/*
 * Declares Retrofit calls for the vacant-room quick search: a room list and the counts shown above
 * its search bar, each taking free-form query parameters.
 */
package com.brarato.modules.house.service.api

import com.brarato.modules.house.service.entity.response.HouseGroupCountRep
import com.brarato.modules.house.service.entity.response.HouseItemRep
import com.brarato.service.entity.response.CommonResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * Stops Kotlin from adding Java wildcards to the Map value type, so Retrofit can read the
 * parameter type.
 */
@JvmSuppressWildcards
interface HouseQuickCheckApi {

    /**
     * 房源列表接口
     */
    @GET("vacantRoom/app-quickSearch")
    fun getVacantRoomList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<HouseItemRep>>

    /**
     * 搜索栏上方计数
     */
    @GET("vacantRoom/app-GroupEstateData")
    fun getVacantRoomGroupCount(@QueryMap map: Map<String, Any>): Observable<CommonResponse<HouseGroupCountRep>>
}
