package com.brarato.modules.meter.service.api

import com.brarato.modules.meter.service.entity.MeterFilter
import com.brarato.modules.meter.service.entity.MeterReadInfo
import com.brarato.modules.meter.service.entity.MeterRecord
import com.brarato.modules.meter.service.entity.MeterRecorderInfo
import com.brarato.modules.meter.service.entity.MeterSubmit
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.PageResult
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 抄表
 */
@JvmSuppressWildcards
interface MeterRecorderService {

    /**
     * 小区抄表的筛选项：楼层、仪表类型、本月未抄数
     */
    @GET("meter-records/filter")
    fun getFilterInfo(@Query("estateId") estateId: Int): Observable<MeterFilter>

    /**
     * 小区里待抄的仪表
     */
    @GET("meter-records/meters")
    fun meterRecorderInfo(@QueryMap map: Map<String, Any>): Observable<PageResult<MeterRecorderInfo>>

    /**
     * 提交读数，生成仪表账单
     */
    @POST("meter-records")
    suspend fun meterRecorder(@Body params: Map<String, Any>): CommonResponse<MeterSubmit>

    /**
     * 智能表在某段时间的读数
     */
    @GET("inteligent/read-logs")
    fun readLogs(
        @Query("deviceType") deviceType: Int,
        @Query("meterId") meterId: Int,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String
    ): Observable<CommonResponse<MeterReadInfo>>

    /**
     * 仪表的抄表记录
     */
    @GET("meter-records/history")
    fun costRecordList(@Query("costHouseId") costHouseId: Int): Observable<CommonResponse<MeterRecord>>

    /**
     * 作废仪表账单
     */
    @POST("meter-records/invalidate")
    fun deleteBill(@Body params: Map<String, Any>): Observable<ResponseBody>

    /**
     * 换表
     */
    @POST("meter-records/change-meter")
    suspend fun changeMeter(@Body values: Map<String, Any?>): ResponseBody
}
