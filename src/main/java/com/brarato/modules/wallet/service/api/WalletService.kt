package com.brarato.modules.wallet.service.api

import com.brarato.service.entity.response.DepartLevel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface WalletService {

    /**
     * 部门层级（showEmployee、leafEmployee、selfLimit）
     */
    @GET("departments/levels")
    fun getDepartLevel(@QueryMap map: Map<String, Int>): Observable<List<List<DepartLevel>>>
}
