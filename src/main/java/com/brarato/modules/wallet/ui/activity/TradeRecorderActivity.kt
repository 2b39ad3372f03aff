/*
 * Lists trade records through the shared filtered-list base class, fetching each page from
 * getTradeRecorder with the current requestMap. On creation it registers for EventBus and loads
 * the department tree; the menu item later passes that tree to the filter popup. When a filter
 * event arrives, requestMap is replaced with the event's map and the list reloads from page one.
 * onDestroy unregisters from EventBus and dismisses the popup.
 */
package com.brarato.modules.wallet.ui.activity

import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.widget.popupwindow.PopupWindowManager
import com.brarato.enumpackage.EventBusEnum
import com.brarato.filter.DropDownMenu
import com.brarato.modules.wallet.service.api.WalletService
import com.brarato.modules.wallet.service.enity.response.TradeResponse
import com.brarato.modules.wallet.ui.adapter.TradeRecorderAdapter
import com.brarato.modules.wallet.ui.popupwindow.PopTradeRecorder
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.DepartLevel
import com.brarato.ui.base.list.BaseListWithFilterActivity

import io.reactivex.Observable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 交易记录
 */

class TradeRecorderActivity : BaseListWithFilterActivity<CommonResponse<TradeResponse>, TradeResponse>() {

    /**
     * Null until getDepartLevel succeeds; if the filter is opened before then, the popup gets
     * null.
     */
    private var departLevels: List<List<DepartLevel>>? = null
    private var popupWindow: PopupWindow? = null

    override fun setTitleName(): String = "全部账单"

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any>): Boolean {
        return false
    }

    override fun addDefaultDecoration(): Boolean {
        return false
    }

    override fun getContentObservable(map: Map<String, Any>): Observable<CommonResponse<TradeResponse>> {
        return Net.rxRetrofit.create(WalletService::class.java).getTradeRecorder(map)
    }

    /**
     * Gives the base class the list of records from each response.
     */
    override fun getObservableResponseList(t: CommonResponse<TradeResponse>): MutableList<TradeResponse> {
        return t.data
    }

    override fun getAdapter(): BaseQuickAdapter<TradeResponse, BaseViewHolder> {
        return TradeRecorderAdapter(R.layout.item_trade_recorder_layout)
    }

    override fun onItemClickListener(adapter: BaseQuickAdapter<TradeResponse, BaseViewHolder>, view: View, position: Int) {
        // Only records with tradeType 1 open the detail screen; tapping other rows does nothing.
        if (adapter.data[position].tradeType == 1) {
            WalletInformationActivity.actionStart(this, adapter.data[position])
        }
    }

    override fun addSearchAction(): Boolean = true
    override fun isNeedRefreshByPosition(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy so events stop once the screen is gone.
        EventBus.getDefault().register(this)

        val bottomView      = findViewById<RelativeLayout>(R.id.rlBottom)
        bottomView.visibility = View.GONE

        getDepartLevel()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_item, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.itemSingle) {
            showPopFilter()
        }
        // Returns true for every menu item, so all of them count as handled here.
        return true
    }

    /**
     * 上级部门
     */
    private fun getDepartLevel() {
        // Every flag is sent as 1.
        val requestMap = hashMapOf<String, Int>(
                "showEmployee" to 1,
                "leafEmployee" to 1,
                "selfLimit" to 1
        )
        val observable: Observable<List<List<DepartLevel>>> =
                Net.rxRetrofit.create(WalletService::class.java).getDepartLevel(requestMap)
        observable.enqueue(this, false) {
            getDepartLevelSucceed(it)
        }
    }


    private fun getDepartLevelSucceed(response: List<List<DepartLevel>>) {
        departLevels = response
    }

    private fun showPopFilter() {
        // The popup is anchored to the toolbar at full width and gets the current requestMap
        // together with the department tree.
        popupWindow = PopupWindowManager.getInstance().showPop(PopTradeRecorder(this.requestMap, departLevels),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                findViewById<Toolbar>(R.id.toolbar),
                Gravity.TOP,
                0,
                0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(event: ActivityEvent) {
        if (event.message == EventBusEnum.EVENTBUS_FILTER_TRADE_RECORDER) {
            // Every key must be a String and every value non-null. A map like {"type" to null}, or
            // an object that is not a Map, yields null; the error is printed and the request
            // continues with no filters.
            val objectFilterParams = (event.`object` as? Map<*, *>)
                    ?.run { runCatching { entries.associate { it.key as String to it.value!! } }.onFailure { it.printStackTrace() }.getOrNull() }

            // The old filters are always cleared first, so the new map replaces them rather than
            // merging.
            requestMap.clear()
            objectFilterParams?.let {
                requestMap.putAll(objectFilterParams)
            }
            refreshFirstPage()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Dismisses the popup so it does not outlive the activity's window.
        popupWindow?.dismiss()
    }
}
