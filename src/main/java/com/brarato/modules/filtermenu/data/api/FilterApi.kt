package com.brarato.modules.filtermenu.data.api

import com.brarato.modules.filtermenu.data.bean.CityResponse
import io.reactivex.Observable
import retrofit2.http.GET

/**
 * Lists for the filter panels.
 */
interface FilterApi {

    /**
     * 公司房源所在的城市
     */
    @get:GET("houses/city-list")
    val cityList: Observable<List<CityResponse>>
}
