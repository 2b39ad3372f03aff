/*
 * Decides which house-type tabs an estate list shows from the apartment, room and building counts,
 * and loads slide content for one tab, passing every outcome to the EstateListView. Both public
 * methods subscribe through enqueue with the presenter's lifecycle provider. A null Observable
 * means no subscription and no view call at all.
 */
package com.brarato.modules.meter.service.presenter

import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.callback.enqueue
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum
import com.brarato.modules.meter.service.presenter.view.EstateListView
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.HouseCountResponse
import com.brarato.service.entity.response.SlideContentResponse
import io.reactivex.Observable

class BaseEstateListPresenter(provider: LifecycleProvider<*>, private val mView: EstateListView) :
        BasePresenter<EstateListView>(provider) {


    fun getHouseCount(observableHouseCount: Observable<HouseCountResponse>?) {
        observableHouseCount?.enqueue(provider, false) { getCountSuccess(it) }
    }

    private fun getCountSuccess(houseCount: HouseCountResponse) {
        val countApt = houseCount.aptCount
        val countRoom = houseCount.roomCount
        val countBuilding = houseCount.buildingHouseCount
        // Branches run from broadest to narrowest, so the three-way case must come first or the
        // apt-and-room branch would catch it; any non-zero value, even negative, counts as
        // present. Example: apt 5, room 0, building 3 fails the first two tests and lands on
        // showTypeAptBuilding.
        if (countApt != 0 && countRoom != 0 && countBuilding != 0) {
            mView.showTypeAll()
        } else if (countApt != 0 && countRoom != 0) {
            mView.showTypeAptRoom()
        } else if (countApt != 0 && countBuilding != 0) {
            mView.showTypeAptBuilding()
        } else if (countRoom != 0 && countBuilding != 0) {//合租公寓和集中办公则把公寓隐藏
            mView.showTypeRoomBuilding()
        } else if (countRoom != 0) {
            mView.showTypeRoom()
        } else if (countApt != 0) {
            mView.showTypeApt()
        } else if (countBuilding != 0) {
            mView.showTypeBuilding()
        } else {
            // All three counts zero falls back to the same full layout as all three non-zero.
            mView.showTypeAll()
        }
    }

    fun getEstates(observableHouseCount: Observable<CommonResponse<SlideContentResponse>>?, houseBizTypeEnum: HouseBizTypeEnum) {
        // The first lambda handles success and the second failure; both carry houseBizTypeEnum so
        // the handler knows which tab the request was for.
        observableHouseCount?.enqueue(provider, false, { doNextStepAfterGetEstatesSuccess(it, houseBizTypeEnum) }, { doNextStepAfterGetEstatesFailed(houseBizTypeEnum) })
    }

    private fun doNextStepAfterGetEstatesSuccess(entity: CommonResponse<SlideContentResponse>, houseBizTypeEnum: HouseBizTypeEnum) {
        mView.onFinishFreshAndLoad()
        when (houseBizTypeEnum) {
            HouseBizTypeEnum.HOUSE -> mView.showSlideAdapterHouseData(entity)
            HouseBizTypeEnum.ROOM -> mView.showSlideAdapterRoomData(entity)
            HouseBizTypeEnum.BUILDING -> mView.showSlideAdapterBuildingData(entity)
        }
    }

    private fun doNextStepAfterGetEstatesFailed(houseBizTypeEnum: HouseBizTypeEnum) {
        // Failure also ends refresh/load, then switches that tab's adapter without showing data.
        mView.onFinishFreshAndLoad()
        when (houseBizTypeEnum) {
            HouseBizTypeEnum.HOUSE -> mView.changeToSlideAdapter1()
            HouseBizTypeEnum.ROOM -> mView.changeToSlideAdapter2()
            HouseBizTypeEnum.BUILDING -> mView.changeToSlideAdapter3()
        }
    }


}
