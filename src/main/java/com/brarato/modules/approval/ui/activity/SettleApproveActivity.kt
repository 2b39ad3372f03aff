/*
 * Lists the check-out settlements under approval from unrent-approvals, with no filter menu and no
 * search action. The base passes its request map to getContentObservable and takes the rows from
 * the response's data. Tapping a row opens the Flutter contract detail page by the row's
 * contractId.
 */
package com.brarato.modules.approval.ui.activity

import android.view.View
import com.brarato.base.net.Net
import com.brarato.ff.Page
import com.brarato.ff.startFlutter
import com.brarato.filter.DropDownMenu
import com.brarato.modules.approval.service.api.ApprovalMeterApi
import com.brarato.modules.approval.service.entity.response.SettleApproveListResponse
import com.brarato.modules.approval.ui.adapter.SettleApproveListAdapter
import com.brarato.service.entity.response.CommonResponse
import com.brarato.ui.base.list.BaseListWithFilterActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.Observable

/**
 * 退租审批: the check-out settlements sent for approval, with their status. A row opens the
 * contract's detail.
 */
class SettleApproveActivity : BaseListWithFilterActivity<CommonResponse<SettleApproveListResponse>, SettleApproveListResponse>() {

    override fun setTitleName() = "退租审批"

    /**
     * Returning false leaves the drop-down empty, so the request map carries only what the base
     * puts in it.
     */
    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any>) = false

    override fun getAdapter(): BaseQuickAdapter<SettleApproveListResponse, BaseViewHolder> = SettleApproveListAdapter()

    override fun getContentObservable(map: Map<String, Any>): Observable<CommonResponse<SettleApproveListResponse>> =
        Net.rxRetrofit.create(ApprovalMeterApi::class.java).getSettleApproveList(map)

    override fun getObservableResponseList(t: CommonResponse<SettleApproveListResponse>): MutableList<SettleApproveListResponse> = t.data

    override fun onItemClickListener(adapter: BaseQuickAdapter<SettleApproveListResponse, BaseViewHolder>, view: View, position: Int) {
        // The detail page is keyed by the contract, so it gets contractId and not the settlement's
        // own id.
        startFlutter(this, Page.ContractDetail, "id" to adapter.data[position].contractId)
    }

    override fun addSearchAction() = false

    override fun addDefaultDecoration() = true

    override fun isNeedRefreshByPosition() = false
}
