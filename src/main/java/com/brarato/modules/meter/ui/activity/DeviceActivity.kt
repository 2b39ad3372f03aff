/*
 * Shows a list of IoT device types and how many devices each has, using one request to
 * DeviceService.getDeviceType. Types whose totalNum is 0 are filtered out before DeviceTypeAdapter
 * draws the rows. Tapping a row maps its id to a DeviceTypeEnum and opens DeviceListActivity for
 * that type. The empty view reloads the list when tapped.
 */
package com.brarato.modules.meter.ui.activity

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.filter.DropDownMenu
import com.brarato.modules.meter.service.api.DeviceService
import com.brarato.modules.meter.service.entity.DeviceTypeCountResponse
import com.brarato.modules.meter.ui.adapter.DeviceTypeAdapter
import com.brarato.service.entity.response.BaseEntity
import com.brarato.ui.base.list.BaseListWithFilterActivity
import io.reactivex.Observable

/**
 * 物联网设备
 */
class DeviceActivity : BaseListWithFilterActivity<BaseEntity<DeviceTypeCountResponse>, DeviceTypeCountResponse>() {

    override fun setTitleName(): String = getString(R.string.title_device)

    /**
     * These base-class hooks all return false, so there is no search, no per-position refresh, no
     * default decoration and no load-more; the single response is the whole list.
     */
    override fun addSearchAction() = false
    override fun isNeedRefreshByPosition() = false
    override fun addDefaultDecoration() = false
    override fun isAllowLoadMore() = false

    /**
     * Returning false leaves the drop-down filter unused, so requestMap is never filled with
     * filter values here.
     */
    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any>): Boolean {
        return false
    }

    /**
     * The map argument is ignored because getDeviceType takes no parameters.
     */
    override fun getContentObservable(map: Map<String, Any>): Observable<BaseEntity<DeviceTypeCountResponse>> =
            Net.rxRetrofit.create(DeviceService::class.java).getDeviceType()


    override fun getObservableResponseList(t: BaseEntity<DeviceTypeCountResponse>): MutableList<DeviceTypeCountResponse>? {
        // Zero-count types are dropped: counts [3, 0, 5] give two rows. A null data field yields
        // null, not an empty list.
        return t.data?.filter { it.totalNum != 0 }?.toMutableList()
    }

    override fun getAdapter(): BaseQuickAdapter<DeviceTypeCountResponse, BaseViewHolder>
            = DeviceTypeAdapter()

    override fun onItemClickListener(adapter: BaseQuickAdapter<DeviceTypeCountResponse, BaseViewHolder>, view: View, position: Int) {
        val data = adapter.data[position] ?: return

        // The server id is compared with each enum's typeId. Any other id gives null, and the tap
        // then does nothing.
        val deviceType: DeviceTypeEnum? = when (data.id) {
            DeviceTypeEnum.DEVICE_TYPE_LOCK.typeId -> DeviceTypeEnum.DEVICE_TYPE_LOCK
            DeviceTypeEnum.DEVICE_TYPE_ELECTRIC.typeId -> DeviceTypeEnum.DEVICE_TYPE_ELECTRIC
            DeviceTypeEnum.DEVICE_TYPE_WATER.typeId -> DeviceTypeEnum.DEVICE_TYPE_WATER
            DeviceTypeEnum.DEVICE_TYPE_HOT_WATER.typeId -> DeviceTypeEnum.DEVICE_TYPE_HOT_WATER
            else -> null
        }
        if (deviceType != null) {
            DeviceListActivity.actionStart(this, deviceType)
        }
    }


    override fun getAdapterEmptyView(): View {
        return super.getAdapterEmptyView().apply {
            // Replaces the empty-view text and makes a tap on that view load the list again.
            this.findViewById<TextView>(com.brarato.jinxiu.R.id.tv_empty).text = "暂无智能设备"
            setOnClickListener { getFirstContent() }
        }
    }

    override fun getFirstContent() {
        // The first load goes straight to the presenter with the current requestMap, which
        // getContentObservable ignores.
        present.getContent(getContentObservable(requestMap), requestMap)
    }
}
