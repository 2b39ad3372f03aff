/*
 * A paged list screen for entering meter readings for one estate, opened with the estate id, name
 * and status as intent extras. The filter options are fetched from the server and turned into a
 * drop-down menu. Any change in that menu, or in the radio bar shown for signingStatus 1, is
 * written into the shared requestMap and reloads the first page through getContentObservable.
 * Readings typed into the adapter rows are checked and posted together by submit, and a result
 * screen opens after the post. The camera flashlight is switched from the keyboard helper and
 * turned off when the screen is destroyed.
 */
package com.brarato.modules.meter.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.net.loading
import com.brarato.base.utils.LogUtil
import com.brarato.base.utils.toast
import com.brarato.base.utils.ext.dp
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.filterMap
import com.brarato.ext.format
import com.brarato.ext.hasPermission
import com.brarato.ext.setVisible
import com.brarato.ext.startForResult
import com.brarato.filter.DropDownMenu
import com.brarato.filter.DropDownMenuHelper
import com.brarato.modules.filtermenu.ui.view.FilterViewMeter
import com.brarato.modules.meter.service.api.MeterRecorderService
import com.brarato.modules.meter.service.entity.MeterRecorderInfo
import com.brarato.modules.meter.service.entity.MeterSubmit
import com.brarato.modules.meter.ui.adapter.MeterCheckListAdapter
import com.brarato.modules.meter.ui.widget.MeterRadioGroupHorList
import com.brarato.modules.meter.ui.widget.MeterSelectCallBack
import com.brarato.modules.meter.util.KeyboardDeviceHelper
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.PageResult
import com.brarato.ui.base.list.BaseListWithFilterActivity
import com.brarato.ui.fragment.SearchDialogFragment
import com.brarato.utils.FlashUtils
import io.reactivex.Observable
import org.jetbrains.anko.intentFor
import java.util.Date

class MeterCheckListActivity : BaseListWithFilterActivity<PageResult<MeterRecorderInfo>, MeterRecorderInfo>() {
    /**
     * Defaults to 0 when the extra is missing; it is sent with the filter request and with every
     * list request.
     */
    private val estateId by lazy { intent.getIntExtra("id", 0) }
    private val estateName by lazy { intent.getStringExtra("name") ?: "选择小区" }
    /**
     * Only status 2 gets the floor filter in showDropDownMenu.
     */
    private val estateStatus by lazy { intent.getIntExtra("estateStatus", 0) }
    private var searchDialogFragment: SearchDialogFragment? = null
    /**
     * existCurrentMonth and deliveryStatus keep the last radio bar choice; 0 means no constraint,
     * so the key is left out of requestMap. The drop-down listener adds them back while
     * signingStatus is 1.
     */
    var existCurrentMonth: Int = 0
    var deliveryStatus: Int = 0
    var houseRadioGroupHorList: MeterRadioGroupHorList? = null
    override fun isNeedRefreshByPosition(): Boolean = false


    override fun setTitleName(): String = estateName

    /**
     * The filter options load asynchronously, so the menu is built inside the callback and true is
     * returned at once.
     */
    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any>): Boolean {
        Net.rxRetrofit.create(MeterRecorderService::class.java).getFilterInfo(estateId).enqueue(this, false) { filter ->
            val meterTypes = arrayListOf<Pair<Int, String>>()


            // Options follow a fixed order of 2, 1, 4, 3 whatever order the server sends, and any
            // other code is dropped. Example: types [3, 1] gives options 1 then 3, and 1 becomes
            // the default.
            if (filter.types.isNotEmpty()) {
                if (filter.types.contains(2)) {
                    meterTypes.add(2 to "电")
                }
                if (filter.types.contains(1)) {
                    meterTypes.add(1 to "冷水")
                }
                if (filter.types.contains(4)) {
                    meterTypes.add(4 to "热水")
                }
                if (filter.types.contains(3)) {
                    meterTypes.add(3 to "煤")
                }
            }
            // The default is the first option, or null when no known type came back.
            val typeFilterView = FilterViewMeter.createMeterTypeVariable(this, options = meterTypes, defaultValue = meterTypes.getOrNull(0))
            val meterDropDownBuilder = DropDownMenuHelper.createInstance(dropDownMenu)
            if (filter.floors.isNotEmpty() && estateStatus == 2) {
                // Each floor string becomes an Int key with a label, so "5" becomes 5 paired with
                // "5层".
                meterDropDownBuilder.addFilterView(FilterViewMeter.createMeterFloor(this, options = filter.floors.map { it.toInt() to it + "层" }))
            }
            meterDropDownBuilder.addFilterView(typeFilterView).addFilterView(FilterViewMeter.createMeterSignStatus(this)).valueChange {
                requestMap.filterMap(it)
                houseRadioGroupHorList?.setVisible(requestMap["signingStatus"] == 1)
                KeyboardDeviceHelper.setVariableViewHeight(requestMap["signingStatus"] == 1)
                // Both keys are cleared first so that old values do not stay in the request once
                // signingStatus is no longer 1.
                requestMap.remove("existCurrentMonth")
                requestMap.remove("deliveryStatus")
                if (requestMap["signingStatus"] == 1) {
                    if (existCurrentMonth != 0) {
                        requestMap["existCurrentMonth"] = existCurrentMonth
                    }
                    if (deliveryStatus != 0) {
                        requestMap["deliveryStatus"] = deliveryStatus
                    }
                }
                LogUtil.e("showDropDownMenu", requestMap.toString())

                refreshFirstPage()
            }.build()
            // Pushing the type view into its own value stream fires valueChange once, so the first
            // page loads with the default type. getFirstContent is empty, and this call replaces
            // it.
            typeFilterView.getValueChange().onNext(typeFilterView)
        }
        return true
    }

    override fun getContentObservable(map: Map<String, Any>): Observable<PageResult<MeterRecorderInfo>>? {
        // The request is built from requestMap plus estateId.
        requestMap["estateId"] = estateId
        return Net.rxRetrofit.create(MeterRecorderService::class.java).meterRecorderInfo(requestMap).map {
            // The page-level parameter is copied into every item so that each row can use it.
            it.data?.forEach { data ->
                data.parameter=it.parameter
            }
            it
        }.doOnNext {
            // doOnNext runs on the thread that emits, so the adapter call is posted to the UI
            // thread. The keyboard is hidden only when page 1 replaces the list.
            runOnUiThread {
                if (it.pageNum == 1) {
                    (baseQuickAdapter as? MeterCheckListAdapter)?.hideKeyboard()
                }
            }
        }
    }


    override fun getObservableResponseList(response: PageResult<MeterRecorderInfo>): MutableList<MeterRecorderInfo>? = response.data.toMutableList()
    override fun getAdapter(): BaseQuickAdapter<MeterRecorderInfo, BaseViewHolder> = MeterCheckListAdapter()


    override fun onItemClickListener(adapter: BaseQuickAdapter<MeterRecorderInfo, BaseViewHolder>, view: View, position: Int) {
        val item = baseQuickAdapter.data[position]
        // Rows with deliveryStatus 2 or prePayment 0 do not open the detail screen.
        if (item.deliveryStatus == 2 || item.prePayment == 0) {
            return
        }
        // The item is passed as JSON, and only a RESULT_OK result reloads the list.
        startForResult(
                intentFor<MeterCheckDetailActivity>("meterInfo" to Gson().toJson(item))
        ) { resultCode, _ ->
            if (resultCode == Activity.RESULT_OK) {
                refreshFirstPage()
            }
        }
    }

    /**
     * Every menu item opens the search dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        showSearchView(item)
        return true
    }

    override fun addSearchAction(): Boolean = true

    private fun showSearchView(item: MenuItem) {
        KeyboardDeviceHelper.hideKeyboardImmediately()
        // The dialog is created once and reused. Its search key stays in requestMap, so later
        // filter changes keep it.
        if (searchDialogFragment == null) {
            searchDialogFragment = SearchDialogFragment.newInstance(findViewById<Toolbar>(R.id.toolbar), item, setSearchHint() ?: getString(R.string.search_tip_house)) {
                requestMap["searchKey"] = it
                refreshFirstPage()
            }
        }
        // The isAdded check keeps the dialog from being shown a second time while it is already
        // attached.
        if (searchDialogFragment?.isAdded == false) {
            searchDialogFragment?.show(supportFragmentManager, null)
        }
    }

    override fun setSearchHint(): String? = "房间号"

    /**
     * 添加分隔线
     */
    override fun addDefaultDecoration(): Boolean = true


    override fun initRecyclerView(recyclerView: RecyclerView) {
        super.initRecyclerView(recyclerView)
        // Pull-to-refresh is turned off. The keyboard helper is set up after the first layout
        // pass, and the listener removes itself so setup runs once.
        refresh?.disableRefresh()
        recyclerView.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                recyclerView.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                KeyboardDeviceHelper.init(recyclerView)

            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addSubMenu()
        cameraLight()

        findViewById<TextView>(R.id.btn_save).setOnClickListener {
            // Saving needs the COST_A permission.
            hasPermission("COST_A", R.string.tip_no_meter_record_add_permission) {
                submit()
            }
        }

    }

    override fun buildView(): Int = R.layout.activity_meter_check_list
    /**
     * The radio bar is inserted at index 0 of rl_top, above the other children, with 16dp side
     * margins and a 10dp top margin.
     */
    private fun addSubMenu() {
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(16.dp, 10.dp, 16.dp, 0)

        houseRadioGroupHorList = MeterRadioGroupHorList.createCustomListItem(context)
        houseRadioGroupHorList?.setSelectedCallback(object : MeterSelectCallBack {
            // This applies the same key rules as the drop-down listener, but always, without
            // checking signingStatus.
            override fun onSelected(existCurrentMonth: Int, deliveryStatus: Int) {
                this@MeterCheckListActivity.existCurrentMonth = existCurrentMonth
                this@MeterCheckListActivity.deliveryStatus = deliveryStatus
                requestMap.remove("existCurrentMonth")
                requestMap.remove("deliveryStatus")
                if (existCurrentMonth != 0) {
                    requestMap["existCurrentMonth"] = existCurrentMonth
                }
                if (deliveryStatus != 0) {
                    requestMap["deliveryStatus"] = deliveryStatus
                }
                LogUtil.e("showDropDownMenu", requestMap.toString())

                refreshFirstPage()
            }

        })
        findViewById<LinearLayout>(R.id.rl_top).addView(houseRadioGroupHorList, 0, params)
    }

    private fun cameraLight() {
        KeyboardDeviceHelper.setOnLightClickListener {
            FlashUtils.switch(this)
            // The label is read after switching, so it shows the action the next tap will perform.
            val str = if (FlashUtils.isLightOn()) {
                getString(R.string.flashlight_close)
            } else {
                getString(R.string.flashlight_open)
            }
            KeyboardDeviceHelper.setLightText(str)

        }
    }

    /**
     * Builds one map for each changed row. If any changed row reads below its last value, nothing
     * is sent. Example: currScale 120 with inputScale 118 shows a toast and returns before the
     * post. The old currScale becomes preScale, inputScale becomes currScale, and preDate falls
     * back to today when the row has no currDate.
     */
    fun submit() {
        val subMeterRecord: ArrayList<java.util.HashMap<String, Any>> = ArrayList()
        //上次读数日期 本次读数日期
        val currScaleDate = Date().format()
        val changeList = baseQuickAdapter.data.filter { it.isChanged }
        changeList.forEach {
            if (it.inputScale < it.currScale) {
                "本次读数不能小于上次读数".toast()
                return@submit
            }
            val preScaleDate = it.currDate ?: currScaleDate
            val currScale = it.inputScale.toString()
            val hashMap = HashMap<String, Any>()
            hashMap.put("contractId", it.contractId)
            hashMap.put("costHouseId", it.costHouseId)
            hashMap.put("preDate", preScaleDate)
            hashMap.put("preScale", "${it.currScale}")
            hashMap.put("currDate", currScaleDate)
            hashMap.put("currScale", currScale)
            subMeterRecord.add(hashMap)
        }
        if (subMeterRecord.isNotEmpty()) {
            // The request body is a single "req" key holding the list of row maps.
            postSubmit(hashMapOf("req" to subMeterRecord))
        } else {
            "未编辑任何数据".toast()
        }

    }

    private fun postSubmit(params: HashMap<String, Any>) =
            loading {
                // Runs inside loading, and makeMeterRecorderSucceed is reached once the call
                // returns a response.
                val meterRecorderResponse = Net.jsonRetrofit.create(MeterRecorderService::class.java).meterRecorder(params)
                makeMeterRecorderSucceed(meterRecorderResponse)
            }

    private fun makeMeterRecorderSucceed(meterRecord: CommonResponse<MeterSubmit>) {
        // The list reloads after the post. The result screen opens only when data is not empty,
        // and it is marked over-scale when any entry has billStatus 2.
        KeyboardDeviceHelper.hideKeyboard()
        refreshFirstPage()
        val list: MutableList<MeterSubmit>? = meterRecord.data
        if (!list.isNullOrEmpty()) {
            val isOverScale = list.any { it.billStatus == 2 }
            MeterCheckResultActivity.actionStart(this, isOverScale)
        }

    }

    override fun showContentDataRefresh(t: PageResult<MeterRecorderInfo>, pageNum: Int) {
        super.showContentDataRefresh(t, pageNum)
        // The radio bar shows the page's totalSum, and the adapter's warning state is cleared on
        // each refresh.
        houseRadioGroupHorList?.setMoRecordSum(t.totalSum)
        (baseQuickAdapter as? MeterCheckListAdapter)?.clearWarnState()
    }

    /**
     * Left empty because the first load comes from the drop-down's initial value change.
     */
    override fun getFirstContent() {

    }

    override fun onBackPressed() {
        // Unsaved row edits bring up a confirmation before the screen is left.
        if (baseQuickAdapter.data.any { it.isChanged }) {
            TipDialog(this).show("离开当前界面，数据将不保存哦") {
                super.onBackPressed()
            }
        } else {

            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Turns the flashlight off if the user left it on.
        if (FlashUtils.isLightOn()) {
            FlashUtils.lightFlash(this)
        }
    }
}
