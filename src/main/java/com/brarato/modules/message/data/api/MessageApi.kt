/*
 * Declares the Retrofit endpoints for push device registration, message channel lists, details and
 * counts, read marking, and sound state. Most calls return RxJava Observables of raw bodies or
 * wrapped lists. The count and sound-state queries are suspend functions that return parsed lists
 * directly and throw on failure instead of emitting errors.
 */
package com.brarato.modules.message.data.api

import com.brarato.modules.message.data.response.MsgCountResponse
import com.brarato.modules.message.data.response.MsgItemResponse
import com.brarato.modules.message.data.response.MsgSoundStateResponse
import com.brarato.service.entity.response.CommonResponse

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * Keeps wildcard types out of the Java signatures of the Map parameters, because Retrofit rejects
 * parameter types that contain wildcards.
 */
@JvmSuppressWildcards
interface MessageApi {

    @POST("mpcs/jpush-device")
    fun jPushRegisterId(@Body rgId: Map<String, Any>): Observable<ResponseBody>

    @PUT("mpcs/msg-channel/read-list")
    fun peachReadMsg(@Body ids: Map<String, Any>): Observable<ResponseBody>

    /**
     * 查询消息列表
     */
    @GET("mpcs/msg-channel/list")
    fun msgList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MsgItemResponse>>

    /**
     * 查询消息详情
     */
    @GET("mpcs/msg-channel/{msgChannelId}")
    fun msgDetail(@Path("msgChannelId") msgChannelId: Int, @QueryMap map: Map<String, Any>): Observable<ResponseBody>

    /**
     * 查询消息数量列表
     */
    @GET("mpcs/msg-channel/count-list")
    suspend fun msgCount(@QueryMap map: Map<String, Any>): List<MsgCountResponse>


    /**
     * 标记所有消息为已读
     */
    @PUT("mpcs/msg-channel/read-all")
    fun readAllMsg(@Body req: Map<String, Any>): Observable<ResponseBody>

    @PUT("mpcs/msg/sound-state")
    fun modifyMsgSoundState(@Body req: Map<String, Any>): Observable<ResponseBody>

    @GET("mpcs/msg/sound-state")
    suspend fun getMsgSoundState(): List<MsgSoundStateResponse>
}
