/*
 * Shows a paged list of repair, clean or view work orders, with the order type and status filter
 * read from the fragment arguments that newInstance writes. The base list fragment asks
 * getContentObservable for each page, which adds the status id as searchType and picks the
 * matching Retrofit service by type; getObservableResponseList hands the response's data list
 * back. Rows use ManagerAdapter: a row tap opens the detail screen, and a phone icon tap dials the
 * order's phone. The list reloads on clean or repair add events from the bus, subscribed after
 * view creation and released when the view is destroyed.
 */
package com.brarato.modules.device.ui.fragment

import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.base.net.Net
import com.brarato.base.utils.Bus
import com.brarato.base.utils.registerInBus
import com.brarato.enumpackage.ManagerStatusEnum
import com.brarato.enumpackage.WorkOrderEnum
import com.brarato.ext.makeCallByDial
import com.brarato.filter.DropDownMenu
import com.brarato.modules.device.service.api.CleanService
import com.brarato.modules.device.service.api.RepairService
import com.brarato.modules.device.service.api.ViewOrderService
import com.brarato.modules.device.service.entity.ManagerInfoResponse
import com.brarato.modules.device.ui.activity.WorkOrderDetailActivity
import com.brarato.modules.device.ui.adapter.ManagerAdapter
import com.brarato.service.entity.event.AddCleanEvent
import com.brarato.service.entity.event.AddRepairEvent
import com.brarato.service.entity.response.CommonResponse
import com.brarato.ui.base.list.BaseListWithFilterFragment
import io.reactivex.Observable

/**
 * Describe 维修/保洁/看房工单列表
 */
class ManagerFragment : BaseListWithFilterFragment<CommonResponse<ManagerInfoResponse>, ManagerInfoResponse>() {

    companion object {

        private const val EXTRA_TYPE = "type"
        private const val EXTRA_STATUS = "status"

        fun newInstance(woe: WorkOrderEnum, mse: ManagerStatusEnum): ManagerFragment = ManagerFragment().apply {
            arguments = Bundle().apply {
                putSerializable(EXTRA_TYPE, woe)
                putSerializable(EXTRA_STATUS, mse)
            }
        }
    }

    override fun addDefaultDecoration(): Boolean = true

    override fun isNeedRefreshByPosition(): Boolean = true

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: Map<String, Any>): Boolean = false


    /**
     * Arguments must be set through newInstance; if the key is missing, the null result fails the
     * cast to a non-null enum.
     */
    private val type by lazy { arguments?.getSerializable(EXTRA_TYPE) as WorkOrderEnum }

    private val status by lazy { arguments?.getSerializable(EXTRA_STATUS) as ManagerStatusEnum }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObserve()
    }


    override fun getContentObservable(map: Map<String, Any>): Observable<CommonResponse<ManagerInfoResponse>> {
        // Sets searchType on requestMap from the status enum's id before the service is chosen;
        // the request itself is sent with map.
        requestMap["searchType"] = status.id
        return when (type) {
            WorkOrderEnum.REPAIR -> {
                Net.rxRetrofit.create(RepairService::class.java).getRepairList(map)
            }
            WorkOrderEnum.CLEAN -> {
                Net.rxRetrofit.create(CleanService::class.java).getCleanList(map)
            }
            WorkOrderEnum.VIEWORDER -> {
                Net.rxRetrofit.create(ViewOrderService::class.java).getViewOrderList(map)
            }
        }
    }

    override fun getObservableResponseList(t: CommonResponse<ManagerInfoResponse>): MutableList<ManagerInfoResponse>? = t.data


    override fun getContentAdapter(): BaseQuickAdapter<ManagerInfoResponse, BaseViewHolder> = ManagerAdapter(type).apply {
        // ManagerAdapter registers only img_call_phone as a child click target, so any child click
        // dials that row's userPhone.
        setOnItemChildClickListener { _, _, position ->
            makeCallByDial(this@ManagerFragment, data[position].userPhone)
        }
    }


    /**
     * Passes the fragment's order type together with the item id to WorkOrderDetailActivity.
     */
    override fun onItemClickListener(adapter: BaseQuickAdapter<ManagerInfoResponse, BaseViewHolder>, view: View, position: Int) {
        val item = adapter.data[position]
        item?.let {
            WorkOrderDetailActivity.actionStart(context!!, type, item.id)
        }
    }

    /**
     * Each subscription reloads the list and ignores errors, and registerInBus ties it to this
     * fragment so that Bus.unregister in onDestroyView drops it.
     */
    private fun initObserve() {
        Bus.bus.ofType(AddCleanEvent::class.java).subscribe({
            onRefresh()
        }, {

        }).registerInBus(this)

        Bus.bus.ofType(AddRepairEvent::class.java).subscribe({
            onRefresh()
        }, {

        }).registerInBus(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Bus.unregister(this)
    }

}
