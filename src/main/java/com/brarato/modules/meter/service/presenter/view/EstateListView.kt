/*
 * The presenter calls a showType method to set which type tabs appear and passes estates for a
 * type through the showSlideAdapter methods. It swaps lists with the changeToSlideAdapter methods
 * and ends a refresh or load with onFinishFreshAndLoad.
 */
package com.brarato.modules.meter.service.presenter.view

import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.SlideContentResponse

/**
 * 按小区分的列表页：顶部房源类型和左侧小区
 */
interface EstateListView {
    fun showTypeAll()
    fun showTypeAptRoom()
    fun showTypeAptBuilding()
    fun showTypeRoomBuilding()
    fun showTypeRoom()
    fun showTypeApt()
    fun showTypeBuilding()
    fun onFinishFreshAndLoad()
    fun showSlideAdapterHouseData(entity: CommonResponse<SlideContentResponse>)
    fun showSlideAdapterRoomData(entity: CommonResponse<SlideContentResponse>)
    fun showSlideAdapterBuildingData(entity: CommonResponse<SlideContentResponse>)
    fun changeToSlideAdapter1()
    fun changeToSlideAdapter2()
    fun changeToSlideAdapter3()
}
