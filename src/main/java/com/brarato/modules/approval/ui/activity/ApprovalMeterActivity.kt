/*
 * Lists the meter bills waiting for approval through the list-with-filter base, which passes its
 * request map to getContentObservable and takes the rows from getObservableResponseList. The
 * estate filter writes estateId into that map and reloads the first page. The adapter reports the
 * checked count through its callback, and that count sets the pass button's label and enabled
 * state. The select-all box and a finished pass both reset the checks through the adapter. Passing
 * sends every checked id in one request, then clears the selection and reloads.
 */
package com.brarato.modules.approval.ui.activity

import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.utils.ext.showMsg
import com.brarato.filter.DropDownMenu
import com.brarato.filter.DropDownMenuHelper
import com.brarato.modules.approval.service.api.ApprovalMeterApi
import com.brarato.modules.approval.service.entity.response.ApprovalMeter
import com.brarato.modules.approval.ui.adapter.ApprovalMeterAdapter
import com.brarato.modules.approval.ui.widget.EstateFilterView
import com.brarato.service.entity.response.CommonResponse
import com.brarato.ui.base.list.BaseListWithFilterActivity
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_approval_meter.*

/**
 * 仪表审批: meter bills waiting for approval, filtered by estate; the checked rows pass together.
 */
class ApprovalMeterActivity : BaseListWithFilterActivity<CommonResponse<ApprovalMeter>, ApprovalMeter>() {

    // The callback runs whenever the row checks change, so the button count stays in step with the
    // adapter's checked ids.
    private val adapter by lazy { ApprovalMeterAdapter { count -> showChecked(count) } }

    override fun buildView() = R.layout.activity_approval_meter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The count is read back from the adapter rather than assumed, so checking all on an empty
        // list gives 0 and leaves the button disabled.
        cbAll.setOnClickListener {
            adapter.setCheckIds(cbAll.isChecked)
            showChecked(adapter.getCheckIds().size)
        }
        btnPass.setOnClickListener { pass() }
        // The button starts disabled until a row is checked.
        showChecked(0)
    }

    private fun showChecked(count: Int) {
        // For example, a count of 3 shows 审批通过(3).
        btnPass.text = "审批通过($count)"
        btnPass.isEnabled = count > 0
    }

    private fun pass() {
        // The lines after passMeters run only if the suspend call returns without throwing, so a
        // failed request keeps the selection as it was.
        loading {
            Net.jsonRetrofit.create(ApprovalMeterApi::class.java).passMeters(mapOf("ids" to adapter.getCheckIds().toList()))
            showMsg("审批成功")
            // The checks are cleared before the reload, so ids of rows that have already passed
            // are not sent again.
            adapter.setCheckIds(false)
            cbAll.isChecked = false
            showChecked(0)
            refreshFirstPage()
        }
    }

    override fun setTitleName() = "仪表审批"

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any>): Boolean {
        // isApproval true lists only the estates that have readings waiting for approval; a null
        // estate gives estateId null.
        val estate = EstateFilterView.createInstance(this, 0, true)
            .setTitle("小区")
            .setValueToServer { hashMapOf("estateId" to it?.id) }
            .setDisplayValue { if (it.name == "全部小区") "小区" else it.name }
            .build()
        DropDownMenuHelper.createInstance(dropDownMenu).addFilterView(estate).build().valueChange {
            // The old key is removed first, so an earlier estate does not stay in the map when the
            // new server value leaves the key out.
            requestMap.remove("estateId")
            estate.getServerValue().forEach { (key, value) -> requestMap[key] = value }
            refreshFirstPage()
        }
        // Returns true here, while SettleApproveActivity and ContractApprovalFragment return false
        // and build no filter.
        return true
    }

    override fun addDefaultDecoration() = true

    override fun isNeedRefreshByPosition() = false

    override fun getAdapter(): BaseQuickAdapter<ApprovalMeter, BaseViewHolder> = adapter

    // Row taps have no action; checking goes through the adapter's callback.
    override fun onItemClickListener(adapter: BaseQuickAdapter<ApprovalMeter, BaseViewHolder>, view: View, position: Int) {}

    // Observable-returning calls go through rxRetrofit, while the suspend pass call uses
    // jsonRetrofit.
    override fun getContentObservable(map: Map<String, Any>): Observable<CommonResponse<ApprovalMeter>> =
        Net.rxRetrofit.create(ApprovalMeterApi::class.java).getApprovalMeters(map)

    override fun getObservableResponseList(t: CommonResponse<ApprovalMeter>): MutableList<ApprovalMeter> = t.data

    override fun addSearchAction() = false
}
