/*
 * Each instance is one tab showing contract reviews in a single ContractStatusEnum status, and
 * that status is added to every list request. newInstance stores the enum's name in the arguments,
 * and status reads it back lazily on first use. Create the fragment through newInstance: without a
 * "status" argument, requireArguments or the !! throws.
 */
package com.brarato.modules.approval.ui.fragment

import android.view.View
import androidx.core.os.bundleOf
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.base.net.Net
import com.brarato.ff.Page
import com.brarato.ff.startFlutter
import com.brarato.filter.DropDownMenu
import com.brarato.modules.approval.constant.ContractStatusEnum
import com.brarato.modules.approval.service.api.ContractApprovalApi
import com.brarato.modules.approval.service.entity.response.ContractApprovalResponse
import com.brarato.modules.approval.ui.adapter.ContractApprovalAdapter
import com.brarato.service.entity.response.CommonResponse
import com.brarato.ui.base.list.BaseListWithFilterFragment
import io.reactivex.Observable

/**
 * One tab of the contract approvals: the reviews in one status. A row opens the contract's detail.
 */
class ContractApprovalFragment : BaseListWithFilterFragment<CommonResponse<ContractApprovalResponse>, ContractApprovalResponse>() {

    /**
     * valueOf throws IllegalArgumentException if the stored string matches no constant name.
     */
    private val status by lazy { ContractStatusEnum.valueOf(requireArguments().getString("status")!!) }

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: Map<String, Any>) = false

    override fun getContentAdapter(): BaseQuickAdapter<ContractApprovalResponse, BaseViewHolder> = ContractApprovalAdapter()

    override fun getContentObservable(map: Map<String, Any>): Observable<CommonResponse<ContractApprovalResponse>> =
        Net.rxRetrofit.create(ContractApprovalApi::class.java).getContractApprovalList(map + ("status" to status.status))

    override fun isNeedRefreshByPosition() = false

    override fun onItemClickListener(adapter: BaseQuickAdapter<ContractApprovalResponse, BaseViewHolder>, view: View, position: Int) {
        // Opens the Flutter contract detail page by the row's contractId.
        requireContext().startFlutter(Page.ContractDetail, "id" to adapter.data[position].contractId)
    }

    override fun getObservableResponseList(t: CommonResponse<ContractApprovalResponse>): MutableList<ContractApprovalResponse> = t.data

    override fun addDefaultDecoration() = true

    companion object {
        fun newInstance(status: ContractStatusEnum) = ContractApprovalFragment().apply {
            // The Bundle holds the name as a plain string, for example "REJECTED".
            arguments = bundleOf("status" to status.name)
        }
    }
}
