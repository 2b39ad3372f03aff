/*
 * A filtered, paged list of notices for one of five kinds, chosen by the "type" intent extra:
 * bills to collect, bills to pay, soon moving in, soon moving out, or booking. The type sets the
 * title, the filters shown, the adapter, the actionType request parameter and where a tapped row
 * leads. For bills to collect, a toolbar item switches the list into batch mode. In batch mode
 * rows show checkboxes, and confirming sends the checked ids to PromptManager, after which normal
 * mode returns. Check state lives on each NoticeResponse and is reapplied by refreshCheckBox after
 * every reload or page append.
 */
package com.brarato.modules.billcenter.ui.activity

import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.widget.Toolbar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.ext.filterMap
import com.brarato.ext.getInt
import com.brarato.ext.hasPermission
import com.brarato.ff.Page
import com.brarato.ff.startFlutter
import com.brarato.filter.DropDownMenu
import com.brarato.filter.DropDownMenuHelper
import com.brarato.modules.billcenter.ui.PromptManager
import com.brarato.modules.billcenter.ui.adapter.NoticeAdapter
import com.brarato.modules.filtermenu.ui.view.FilterViews
import com.brarato.modules.filtermenu.ui.view.FilterViewsBill
import com.brarato.service.api.ContentService
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.NoticeResponse
import com.brarato.ui.base.list.BaseListWithFilterActivity
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import org.jetbrains.anko.startActivity

class BillRemindingActivity : BaseListWithFilterActivity<CommonResponse<NoticeResponse>, NoticeResponse>() {

    /**
     * True while batch selection mode is on; item clicks and refreshCheckBox both read it.
     */
    private var mIsCheckShow: Boolean = false
    /**
     * Type codes compared against the intent extra and sent to the server as actionType.
     */
    private val BILL_COLLECT = 2
    private val BILL_PAY = 4
    private val SOON_MOVE_IN = 1
    private val SOON_MOVE_OUT = 3
    private val BOOK = 5

    /**
     * Falls back to BILL_COLLECT when the extra is absent.
     */
    private val type: Int by lazy { intent.getInt("type", BILL_COLLECT) }

    override fun setTitleName(): String {
        return when (type) {
            BILL_COLLECT -> "待收账单"
            BILL_PAY -> "待付账单"
            SOON_MOVE_IN -> "即将搬入"
            SOON_MOVE_OUT -> "即将退租"
            BOOK -> "预定"
            else -> ""
        }
    }


    /**
     * The bill-type filter is added only for the two bill types, so the other types get three
     * filters instead of four.
     */
    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any>): Boolean {
        val helper = DropDownMenuHelper.createInstance(dropDownMenu)
                .addFilterView(FilterViews.createFilterViewBranch(this))
                .addFilterView(FilterViewsBill.createFilterViewTime(this))
        if (type == BILL_COLLECT || type == BILL_PAY) {
            helper.addFilterView(FilterViewsBill.createFilterViewBillType(this))
        }

        helper.addFilterView(FilterViewsBill.createFilterViewSignatory(this))
                .valueChange(Consumer {
                    // Called with no positions, this clears every check before the filtered first
                    // page loads, since old selections may not match the new results.
                    refreshCheckBox()
                    requestMap.filterMap(it)
                    refreshFirstPage()
                    Log.e("menuValue: ", requestMap.toString())
                }).build()

        return true
    }


    override fun getAdapter(): BaseQuickAdapter<NoticeResponse, BaseViewHolder> {
        return NoticeAdapter(this, type)
    }


    override fun getContentObservable(map: Map<String, Any>): Observable<CommonResponse<NoticeResponse>> {
        // The pair is added last, so an actionType already in the map is replaced by the screen's
        // type.
        return Net.rxRetrofit.create(ContentService::class.java).getNoticeContentData(map + ("actionType" to type))
    }

    override fun getObservableResponseList(t: CommonResponse<NoticeResponse>): MutableList<NoticeResponse>? {
        return t.data
    }

    override fun addSearchAction(): Boolean {
        return true
    }

    override fun addDefaultDecoration(): Boolean {
        return false
    }

    override fun isNeedRefreshByPosition(): Boolean {
        return true
    }

    /**
     * In batch mode a tap toggles the row's checkbox and copies its state onto the item. Otherwise
     * a tap opens contract details or bill details, depending on the type; a booking row does
     * nothing.
     */
    override fun onItemClickListener(adapter: BaseQuickAdapter<NoticeResponse, BaseViewHolder>, view: View, position: Int) {
        if (mIsCheckShow) {
            val box = adapter.getViewByPosition(position, com.printer.R.id.checkbox) as CheckBox
            box.toggle()
            adapter.data[position].isCheck = box.isChecked
            adapter.notifyItemChanged(position)
        } else {
            when (type) {
                SOON_MOVE_IN -> startFlutter(this, Page.ContractDetail, "id" to adapter.data[position].contractId)
                SOON_MOVE_OUT -> startFlutter(this, Page.ContractDetail, "id" to adapter.data[position].contractId)
                BILL_COLLECT -> startActivity<BillDetailActivity>("paymentId" to adapter.data[position].paymentId)
                BILL_PAY -> startActivity<BillDetailActivity>("paymentId" to adapter.data[position].paymentId)
                BOOK -> {
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return when (type) {
            BILL_COLLECT -> {
                // The menu is inflated only for bills to collect and only with the NOTICES_S
                // permission, so every other type shows no batch item.
                if (hasPermission(this, "NOTICES_S")) {
                    menuInflater.inflate(R.menu.menu_msg, menu)
                }
                super.onCreateOptionsMenu(menu)
            }
            else -> super.onCreateOptionsMenu(menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_msg -> {
                // The same item changes meaning through its title, which setDeal and setNormal
                // swap, so one tap enters batch mode and the next confirms.
                when (item.title) {
                    "批量催租" -> setDeal()
                    "确定催租" -> prompt()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun prompt() {
        // If nothing is checked, the screen simply leaves batch mode; otherwise the checked ids go
        // to PromptManager, and normal mode returns once its callback runs.
        baseQuickAdapter.data.filter { it.isCheck }.map { it.id }.let {
            if (it.isEmpty()) {
                setNormal()
                return
            }
            val promptManager = PromptManager(this)
            promptManager.prompt(it, 2) {
                setNormal()
            }
        }
    }

    private fun setNormal() {
        mIsCheckShow = false
        refreshCheckBox()
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.icon_black_back)
        // In normal mode the navigation button closes the screen.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        // This relies on the batch item being the menu's first item.
        findViewById<Toolbar>(R.id.toolbar).menu.getItem(0).title = "批量催租"
    }

    private fun setDeal() {
        mIsCheckShow = true
        refreshCheckBox()
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_navbar_cancel)
        // In batch mode the navigation button cancels the selection instead of closing the screen.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            setNormal()
        }
        findViewById<Toolbar>(R.id.toolbar).menu.getItem(0).title = "确定催租"
    }

    override fun showContentDataRefresh(t: CommonResponse<NoticeResponse>, pageNum: Int) {
        // Checked items are remembered by id before the base class swaps the data, then reapplied
        // to whichever positions those items now occupy.
        val ids = baseQuickAdapter.data.filter { it.isCheck }.map { it.id }
        super.showContentDataRefresh(t, pageNum)
        refreshCheckBox(keepCheckBoxStatus { ids.contains(it.id) })
    }

    override fun showContentDataMore(t: CommonResponse<NoticeResponse>, pageNum: Int) {
        // New pages are appended after the existing rows, so the positions of checked rows stay
        // valid after the load.
        val list = keepCheckBoxStatus()
        super.showContentDataMore(t, pageNum)
        refreshCheckBox(list)
    }

    // Positions of the currently checked items (or of those [checked] picks), restored after the
    // list reloads
    private fun keepCheckBoxStatus(checked: (NoticeResponse) -> Boolean = { it.isCheck }): ArrayList<Int> {
        val list = arrayListOf<Int>()
        baseQuickAdapter.data.forEachIndexed { index, t ->
            if (checked(t)) {
                list.add(index)
            }
        }
        return list
    }

    private fun refreshCheckBox(list: ArrayList<Int> = arrayListOf()) {
        // Every item takes the current mode for isCheckShow. In batch mode, positions [0, 3] leave
        // rows 0 and 3 checked and all others unchecked; outside batch mode every check is cleared
        // whatever the list holds.
        baseQuickAdapter.data.forEachIndexed { index, t ->
            t.isCheckShow = mIsCheckShow
            t.isCheck = if (mIsCheckShow) list.contains(index) else false
        }
        baseQuickAdapter.notifyDataSetChanged()
    }
}
