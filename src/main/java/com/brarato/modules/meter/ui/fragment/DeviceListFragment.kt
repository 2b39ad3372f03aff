/*
 * Shows one type of device, chosen by the "type" argument, as a flat list under sticky group
 * headers. getContentObservable picks the service call for that type. getBaseDataResponse copies
 * each group's id, name and count onto its children, so getObservableResponseList can flatten the
 * groups and the decoration can still find each row's group. Bus filter events write keys into
 * requestMap and call getFirstContent. They are subscribed in onStart and dropped in onStop, and
 * the presenter made in onCreateView handles row clicks and calls back through the notify methods,
 * which also reload.
 */
package com.brarato.modules.meter.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.utils.Bus
import com.brarato.base.utils.EmptyUtils
import com.brarato.base.utils.registerInBus
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.modules.meter.service.ConnectEvent
import com.brarato.modules.meter.service.DeviceState
import com.brarato.modules.meter.service.ElecEvent
import com.brarato.modules.meter.service.LowPowerEvent
import com.brarato.modules.meter.service.SearchEvent
import com.brarato.modules.meter.service.WaterEvent
import com.brarato.modules.meter.service.WaterHotEvent
import com.brarato.modules.meter.service.api.DeviceService
import com.brarato.modules.meter.service.entity.DeviceListResponse
import com.brarato.modules.meter.service.presenter.DeviceListPresenter
import com.brarato.modules.meter.service.presenter.view.DeviceListView
import com.brarato.modules.meter.ui.adapter.DeviceTypeListAdapter
import com.brarato.modules.meter.ui.adapter.MeterDecoration
import com.brarato.ui.adapter.decoration.DecorationCallback
import io.reactivex.Observable

class DeviceListFragment : BaseListByEstateFragment<DeviceListResponse, DeviceListResponse.DataBean.ChildListBean>(), DeviceListView {
    /**
     * Assigned in onCreateView before super runs, so it exists before the base class builds the
     * view. Touching it earlier throws.
     */
    private lateinit var mDeviceListPresent: DeviceListPresenter

    /**
     * Read once from the arguments. It is null when "type" is missing or is not a DeviceTypeEnum,
     * and then getContentObservable returns null.
     */
    private val mDeviceTypeEnum: DeviceTypeEnum? by lazy {
        arguments?.getSerializable("type") as? DeviceTypeEnum
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // context!! throws if the fragment is not attached.
        mDeviceListPresent = DeviceListPresenter(context!!, this, this)
        mDeviceListPresent.attach(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Only the four listed types get a request. No type, or any other enum value, falls through to
     * null.
     */
    override fun getContentObservable(map: Map<String, Any>): Observable<DeviceListResponse>? {
        val deviceTypeEnum = mDeviceTypeEnum
        deviceTypeEnum?.let {
            when (it) {
                // Every branch passes the raw response through getBaseDataResponse, so the base
                // class only sees children that already carry their group data.
                DeviceTypeEnum.DEVICE_TYPE_LOCK -> return Net.rxRetrofit.create(DeviceService::class.java).getLocks(map).map { t -> getBaseDataResponse(t) }
                DeviceTypeEnum.DEVICE_TYPE_ELECTRIC -> return Net.rxRetrofit.create(DeviceService::class.java).getEleMeters(map).map { t -> getBaseDataResponse(t) }
                DeviceTypeEnum.DEVICE_TYPE_WATER -> return Net.rxRetrofit.create(DeviceService::class.java).getWaterMeters(map).map { t -> getBaseDataResponse(t) }
                DeviceTypeEnum.DEVICE_TYPE_HOT_WATER -> return Net.rxRetrofit.create(DeviceService::class.java).getWaterHotMeters(map).map { t -> getBaseDataResponse(t) }
                else -> {}
            }
        }
        return null
    }

    private fun getBaseDataResponse(response: DeviceListResponse): DeviceListResponse {
        // Empty data is returned untouched. Otherwise every child is stamped with its parent
        // group.
        if (EmptyUtils.isNotEmpty(response.data)) {
            for (dataBean in response.data) {
                val childListBeans = dataBean.childList
                // Example: a group with id 3 and count 5 holding two children gives both children
                // typeId 3 and typeCounts 5.
                for (mBean in childListBeans) {
                    mBean.typeName = dataBean.fullName
                    mBean.typeId = dataBean.id
                    mBean.typeCounts = dataBean.count
                    mBean.deviceTypeEnum = mDeviceTypeEnum
                }
            }
        }
        return response
    }

    /**
     * Order is kept: all children of the first group, then the second, and so on. Groups with 2
     * and 3 children give 5 rows, and each group's rows stay next to each other for the header
     * decoration.
     */
    override fun getObservableResponseList(t: DeviceListResponse): MutableList<DeviceListResponse.DataBean.ChildListBean> {
        val list = mutableListOf<DeviceListResponse.DataBean.ChildListBean>()
        t.data.forEach {
            list.addAll(it.childList)
        }
        return list
    }

    override fun getContentAdapter(): BaseQuickAdapter<DeviceListResponse.DataBean.ChildListBean, BaseViewHolder> {
        val adapter = DeviceTypeListAdapter()
        // Only child-view clicks are handled here, and i is the row's position in adapter.data.
        adapter.setOnItemChildClickListener { _, view, i ->
            val mBean = adapter.data[i]
            mBean?.let {
                when (view.id) {
                    // The content area and the two right-hand menu buttons go to the presenter,
                    // and the boolean tells the two menus apart.
                    R.id.content -> itemContentClick(mBean)
                    R.id.right_menu_first -> itemRightMenuClick(mBean, true)
                    R.id.right_menu_second -> itemRightMenuClick(mBean, false)
                }

            }
        }
        return adapter
    }

    private fun itemContentClick(bean: DeviceListResponse.DataBean.ChildListBean) {
        mDeviceListPresent.onItemContentClick(bean, mDeviceTypeEnum)
    }

    private fun itemRightMenuClick(bean: DeviceListResponse.DataBean.ChildListBean, isRightMenuFirst: Boolean) {
        mDeviceListPresent.onItemRightMenuClick(bean, mDeviceTypeEnum, isRightMenuFirst)
    }

    /**
     * Left empty because row clicks are handled by the child click listener in getContentAdapter.
     */
    override fun onItemClickListener(adapter: BaseQuickAdapter<DeviceListResponse.DataBean.ChildListBean, BaseViewHolder>, view: View, position: Int) {
    }

    //添加粘性分组的头部
    override fun initRecyclerView() {
        super.initRecyclerView()
        // view!! needs the view to exist. The decoration asks the callback about each position to
        // find group changes and header text.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(MeterDecoration(context!!, object : DecorationCallback {
            override fun getGroupId(position: Int): Int {
                // With no data every position reports group 0, and the text methods return empty
                // strings.
                return if (baseQuickAdapter.data.isNullOrEmpty()) {
                    0
                } else {
                    // Rows next to each other with the same typeId share one header, which relies
                    // on the grouped order from getObservableResponseList.
                    baseQuickAdapter.data[position].typeId
                }
            }

            override fun getGroupFirstLine(position: Int): String {
                return if (baseQuickAdapter.data.isNullOrEmpty()) {
                    ""
                } else {
                    baseQuickAdapter.data[position].typeName ?: ""
                }
            }

            override fun getGroupFirstLineCount(position: Int): String {
                return if (baseQuickAdapter.data.isNullOrEmpty()) {
                    ""
                } else {
                    // A typeCounts of 5 shows as "5个".
                    baseQuickAdapter.data[position].typeCounts.toString() + "个"
                }
            }
        }))
    }

    //注册bus事件
    override fun onStart() {
        super.onStart()
        // Subscribes on every start. onStop unregisters, so repeated start/stop cycles do not
        // stack subscriptions.
        registerInBus()
    }

    private fun registerInBus() {
        // Each subscription is registered against this fragment so that Bus.unregister(this) can
        // drop all of them at once.
        var disposable = Bus.observe<SearchEvent>().subscribe({ t ->
            requestMap["searchKey"] = t.string
            getFirstContent()
        }, {})
        disposable.registerInBus(this)
        disposable = Bus.observe<ConnectEvent>().subscribe({ t ->
            when (t.state) {
                DeviceState.ALL -> requestMap.remove("onoffline")
                DeviceState.ON -> requestMap["onoffline"] = 1
                DeviceState.OFF -> requestMap["onoffline"] = 2
                else -> {}
            }
            getFirstContent()
        }, {})
        disposable.registerInBus(this)
        // ElecEvent, WaterEvent and WaterHotEvent all write the same tripState key with the same
        // mapping, so whichever arrives last decides the filter.
        disposable = Bus.observe<ElecEvent>().subscribe({ t ->
            when (t.state) {
                DeviceState.ALL -> requestMap.remove("tripState")
                DeviceState.ON -> requestMap["tripState"] = 1
                DeviceState.OFF -> requestMap["tripState"] = 2
                else -> {}
            }
            getFirstContent()
        }, {})
        disposable.registerInBus(this)
        disposable = Bus.observe<WaterEvent>().subscribe({ t ->
            when (t.state) {
                DeviceState.ALL -> requestMap.remove("tripState")
                DeviceState.ON -> requestMap["tripState"] = 1
                DeviceState.OFF -> requestMap["tripState"] = 2
                else -> {}
            }
            getFirstContent()
        }, {})
        disposable.registerInBus(this)
        disposable = Bus.observe<WaterHotEvent>().subscribe({ t ->
            when (t.state) {
                DeviceState.ALL -> requestMap.remove("tripState")
                DeviceState.ON -> requestMap["tripState"] = 1
                DeviceState.OFF -> requestMap["tripState"] = 2
                else -> {}
            }
            getFirstContent()
        }, {})
        disposable.registerInBus(this)

        // The mapping here is the other way round from the events above: ON sends lowPower 2 and
        // OFF sends 1.
        disposable = Bus.observe<LowPowerEvent>().subscribe({ t ->
            when (t.state) {
                DeviceState.ALL -> requestMap.remove("lowPower")
                DeviceState.ON -> requestMap["lowPower"] = 2
                DeviceState.OFF -> requestMap["lowPower"] = 1
                else -> {}
            }
            getFirstContent()
        }, {})
        disposable.registerInBus(this)
    }

    //注销bus事件
    override fun onStop() {
        super.onStop()
        Bus.unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with attach in onCreateView.
        mDeviceListPresent.detach()
    }

    /**
     * Each notify callback from the presenter reloads the list through getFirstContent, using the
     * current requestMap filters.
     */
    override fun notifyLockItemSuccess() {
        getFirstContent()
    }

    override fun notifyWaterItemSuccess() {
        getFirstContent()
    }

    override fun notifyEleItemSuccess() {
        getFirstContent()
    }

    override fun addDefaultDecoration() = true

}
