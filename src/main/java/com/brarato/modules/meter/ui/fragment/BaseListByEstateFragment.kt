/*
 * Lists content filtered by the estate item the user last clicked. Between onStart and onStop it
 * listens on the bus for EstateClickEvent and records the event's type and id. It then writes a
 * type code (1 house, 2 room, 3 building), page 1, page size 30 and the estate id into the shared
 * requestMap, and asks the presenter to load the content. estateLastId keeps the last clicked id,
 * so getFirstContent and a tap on the empty view reload that estate under the current bizType.
 */
package com.brarato.modules.meter.ui.fragment

import android.view.View
import com.brarato.base.utils.Bus
import com.brarato.base.utils.registerInBus
import com.brarato.filter.DropDownMenu
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum
import com.brarato.modules.meter.service.EstateClickEvent
import com.brarato.ui.base.list.BaseListWithFilterFragment
import com.brarato.ui.base.list.RefreshLoadMorePresenter

abstract class BaseListByEstateFragment<T, D> : BaseListWithFilterFragment<T, D>() {
    /**
     * Stays null until the first event arrives, and getFirstContent does nothing while it is null.
     */
    var bizType: HouseBizTypeEnum? = null
    private var estateHouseId: Int = 0
    private var estateRoomId: Int = 0
    private var estateBuildingId: Int = 0
    /**
     * The most recently clicked id of any type. It starts at 0.
     */
    private var estateLastId: Int = 0

    /**
     * Tapping the empty view retries the load with the last clicked estate.
     */
    override fun getAdapterEmptyView(): View {
            return super.getAdapterEmptyView().apply {
                setOnClickListener {
                    (requestMap as MutableMap<String, Any>)["pageNum"] = 1
                    (requestMap as MutableMap<String, Any>)["estateLastId"] = estateLastId
                    getFirstContent()
                }
            }
    }

    /**
     * Copies estateLastId into the current type's field, so the reload uses the last clicked id
     * even when it was recorded under another type.
     */
    override fun getFirstContent() {
        when (bizType) {
            HouseBizTypeEnum.HOUSE -> {
                estateHouseId = estateLastId
                getContentHouse()
            }
            HouseBizTypeEnum.ROOM -> {
                estateRoomId = estateLastId
                getContentRoom()
            }
            HouseBizTypeEnum.BUILDING -> {
                estateBuildingId = estateLastId
                getContentBuilding()
            }
            else -> {

            }
        }
    }

    override fun onStart() {
        super.onStart()
        // A new subscription is made on each start, and onStop unregisters it, so events sent
        // while stopped are not received.
        registerInBus()
    }

    private fun registerInBus() {
        // In RxJava an error ends the subscription, so after a swallowed error no events arrive
        // until the next onStart.
        val disposable = Bus.bus.ofType(EstateClickEvent::class.java).subscribe({
            bizType = it.bizType
            estateItemClick(it.bizType, it.estateId)
        },{
            //忽略错误
        })
        //记录disposable
        disposable.registerInBus(this)
    }

    override fun isNeedRefreshByPosition(): Boolean = false

    /**
     * Stores the id under its type and as estateLastId before loading, so a later getFirstContent
     * can repeat the request.
     */
    private fun estateItemClick(type: HouseBizTypeEnum, id: Int) {
        when (type) {
            HouseBizTypeEnum.HOUSE -> {
                estateHouseId = id
                estateLastId = estateHouseId
                getContentHouse()
            }
            HouseBizTypeEnum.ROOM -> {
                estateRoomId = id
                estateLastId = estateRoomId
                getContentRoom()
            }
            HouseBizTypeEnum.BUILDING -> {
                estateBuildingId = id
                estateLastId = estateBuildingId
                getContentBuilding()
            }
            else -> {

            }
        }
    }

    /**
     * For example, a HOUSE click with id 12 sets bizType=1, pageNum=1, pageSize=30 and
     * estateId=12, then calls the presenter with false.
     */
    private fun getContentHouse() {
        (requestMap as MutableMap<String, Any>)["bizType"] = 1
        (requestMap as MutableMap<String, Any>)["pageNum"] = 1
        (requestMap as MutableMap<String, Any>)["pageSize"] = 30
        (requestMap as MutableMap<String, Any>)["estateId"] = estateHouseId
        (present as RefreshLoadMorePresenter<T>).getContent(getContentObservable(requestMap as MutableMap<String, Any>), requestMap as MutableMap<String, Any>, false)
    }

    private fun getContentRoom() {
        (requestMap as MutableMap<String, Any>)["bizType"] = 2
        (requestMap as MutableMap<String, Any>)["pageNum"] = 1
        (requestMap as MutableMap<String, Any>)["pageSize"] = 30
        (requestMap as MutableMap<String, Any>)["estateId"] = estateRoomId
        (present as RefreshLoadMorePresenter<T>).getContent(getContentObservable(requestMap as MutableMap<String, Any>), requestMap as MutableMap<String, Any>, false)
    }

    private fun getContentBuilding() {
        (requestMap as MutableMap<String, Any>)["bizType"] = 3
        (requestMap as MutableMap<String, Any>)["pageNum"] = 1
        (requestMap as MutableMap<String, Any>)["pageSize"] = 30
        (requestMap as MutableMap<String, Any>)["estateId"] = estateBuildingId
        (present as RefreshLoadMorePresenter<T>).getContent(getContentObservable(requestMap as MutableMap<String, Any>), requestMap as MutableMap<String, Any>, false)
    }

    override fun onStop() {
        super.onStop()
        Bus.unregister(this)
    }

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: Map<String, Any>) = false
}
