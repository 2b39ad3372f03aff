/*
 * Declares the login and account endpoints as a Retrofit interface, so the caller gets a typed
 * Observable from each method, and the request runs once that Observable is subscribed. The
 * form-encoded methods send every map entry as a form field, while submitApproveInfo puts its id
 * into the URL path and sends its map as the request body. @JvmSuppressWildcards keeps Map<String,
 * Any> free of wildcards, so Retrofit sees the declared parameter types.
 */
package com.brarato.modules.usercenter.service.api

import com.brarato.modules.usercenter.service.entity.response.CommitAptInfoResponse
import com.brarato.modules.usercenter.service.entity.response.TokenResponse
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.Employee
import com.brarato.service.entity.response.PermissionResponse
import com.brarato.service.entity.response.User
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Description: 登录注册相关接口
 */
@JvmSuppressWildcards
interface LoginService {
    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("sys/login")
    fun login(@FieldMap param: Map<String, Any>): Observable<User>

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("sys/regist")
    fun register(@FieldMap map: Map<String, Any>): Observable<User>

    /**
     * 提交审核信息
     */
    @PUT("users/{id}/applyfd")
    fun submitApproveInfo(@Path("id") id: Long, @Body map: Map<String, Any>): Observable<CommitAptInfoResponse>

    /**
     * 根据关键字搜索员工信息
     */
    @GET("users/0/auto_employee")
    fun autoEmployee(@Query("searchKey") searchKey: String): Observable<CommonResponse<Employee>>

    /**
     * 登出
     */
    @POST("sys/logout")
    fun logout(): Observable<ResponseBody>

    /**
     * 获取权限数据
     */
    @GET("users/pmsion-info")
    fun permissionCode(): Observable<PermissionResponse>

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST("sys/reset_password")
    fun modifyPsw(@FieldMap map: Map<String, Any>): Observable<User>

    @POST("sys/refresh_token")
    fun refreshToken(): Observable<TokenResponse>
}
