/*
 * Lists vacant houses and rooms through the base list-with-filter screen. The base calls
 * getContentObservable with its request map, takes the rows from data, and binds them with
 * VacantRoomAdapter. Any change in the three drop-down filters merges their values into requestMap
 * and reloads the first page. A row tap opens HouseDetailActivity, while taps on a row's picture
 * or "更多" go to VacantRoomItemChildClickListener, which is handed both the adapter and this
 * activity.
 */
package com.brarato.modules.house.ui.activity

import android.view.View
import com.brarato.base.net.Net
import com.brarato.base.net.network
import com.brarato.base.utils.ext.showError
import com.brarato.common.UserManager
import com.brarato.ext.filterMap
import com.brarato.ext.makeCallByDial
import com.brarato.filter.DropDownMenu
import com.brarato.filter.DropDownMenuHelper
import com.brarato.modules.filtermenu.ui.view.FilterViewsHouse
import com.brarato.modules.filtermenu.ui.view.filterview.FilterPromotionMoreView
import com.brarato.modules.filtermenu.ui.view.filterview.MoreViewPromotionType
import com.brarato.modules.house.detail.activity.HouseDetailActivity
import com.brarato.modules.house.detail.view.ImagePagePop
import com.brarato.modules.house.service.api.HouseQuickCheckApi
import com.brarato.modules.house.service.entity.response.HouseItemRep
import com.brarato.modules.house.share.ShareModel
import com.brarato.modules.house.ui.adapter.VacantRoomAdapter
import com.brarato.service.api.HouseImageApi
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.image.URLImage
import com.brarato.ui.base.list.BaseListWithFilterActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import org.jetbrains.anko.startActivity

/**
 * 空置房源：vacant houses and rooms by type, status and more filters; a row opens its details, its
 * picture the pictures, its "更多" the action sheet (contact the steward, add a contract, share).
 */
class VacantRoomActivity : BaseListWithFilterActivity<CommonResponse<HouseItemRep>, HouseItemRep>() {

    override fun setTitleName(): String = "空置房源"

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any>): Boolean {
        // The order of addFilterView calls is the order of the menu's tabs: type, sort, then the
        // more panel set up for vacant rooms.
        DropDownMenuHelper.createInstance(dropDownMenu)
            .addFilterView(FilterViewsHouse.createFilterHouseBizType(this))
            .addFilterView(FilterViewsHouse.createFilterSort(this, "排序"))
            .addFilterView(FilterPromotionMoreView.createInstance(MoreViewPromotionType.VACANT_ROOM))
            .valueChange(Consumer {
                // The changed filter values are written into the shared requestMap before the
                // reload reads it.
                requestMap.filterMap(it)
                refreshFirstPage()
            }).build()
        return true
    }

    /**
     * The map is the request the base assembled and is sent unchanged.
     */
    override fun getContentObservable(map: Map<String, Any>): Observable<CommonResponse<HouseItemRep>> =
        Net.rxRetrofit.create(HouseQuickCheckApi::class.java).getVacantRoomList(map)

    override fun getObservableResponseList(t: CommonResponse<HouseItemRep>): MutableList<HouseItemRep> = t.data

    override fun getAdapter(): BaseQuickAdapter<HouseItemRep, BaseViewHolder> = VacantRoomAdapter().also {
        it.onItemChildClickListener = VacantRoomItemChildClickListener(it, this)
    }

    override fun onItemClickListener(adapter: BaseQuickAdapter<HouseItemRep, BaseViewHolder>, view: View, position: Int) {
        adapter.data[position].run {
            // These keys are the ones HouseDetailActivity reads with getIntExtra.
            startActivity<HouseDetailActivity>("bizType" to bizType, "houseId" to houseId, "roomId" to roomId)
        }
    }

    override fun addDefaultDecoration(): Boolean = true

    override fun isNeedRefreshByPosition(): Boolean = false

    override fun addSearchAction(): Boolean = true

    /**
     * The pictures of a room (bizType 2) or of a house.
     */
    fun getAndShowBigImage(bizType: Int, houseId: Int, roomId: Int) = network {
        val api = Net.jsonRetrofit.create(HouseImageApi::class.java)
        // A room (bizType 2) is fetched by roomId; any other type is fetched by houseId.
        val images = (if (bizType != 2) api.getHouseImages(houseId) else api.getRoomImages(roomId))
            .data.map { URLImage(it.imageOriginUrlFull, null, null) }
        // The popup opens at the first picture and is shown without a listener, so there is no
        // rotate button and nothing is saved.
        if (images.isEmpty()) showError("该房源暂无图片") else ImagePagePop(this@VacantRoomActivity, images, 0).show()
    }

    /**
     * Calls the steward in charge (an employee of the company, by user id).
     */
    fun setContact(composeUserId: Int?, networkId: String?) {
        // Looked up in UserManager's employee list; the first employee with that userId is dialled
        // on their mobile phone.
        val employee = UserManager.getInstance().employees.firstOrNull { it.userId == composeUserId }
        if (employee == null) showError("未找到管家") else makeCallByDial(employee.mobilePhone)
    }

    fun shareHouse(bean: HouseItemRep) {
        // Only the three ids are passed on; what follows is up to ShareModel.getHouseState.
        ShareModel.getHouseState(bean.bizType, bean.houseId, bean.roomId)
    }
}
