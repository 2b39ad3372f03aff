/*
 * Retrofit declaration of the customer-list request, whose query parameters come from a map and
 * whose reply is a CommonResponse of CustomerInfo.
 */
package com.brarato.modules.customer.service.api

import com.brarato.modules.customer.service.bean.CustomerInfo
import com.brarato.service.entity.response.CommonResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

@JvmSuppressWildcards
interface CustomerApi {
    /**
     * 找客户列表
     */
    @GET("flatmate-potentials")
    fun getCustomerContentData(@QueryMap map: Map<String, Any>): Observable<CommonResponse<CustomerInfo>>
}
