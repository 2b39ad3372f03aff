/*
 * Shows the full contract history for one house or room, identified by the houseId, roomId and
 * bizType intent extras, as a list with no search, filter menu or pull-to-refresh. The list
 * reloads on every onResume, and the request drops the paging keys so one call returns everything.
 * Tapping a row opens a native or Flutter detail page chosen by that row's actionStatus. Going
 * back always reports RESULT_OK to the caller.
 */
package com.brarato.modules.contract.ui.activity

import android.app.Activity
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.base.net.Net
import com.brarato.ff.Page
import com.brarato.ff.startFlutter
import com.brarato.filter.DropDownMenu
import com.brarato.modules.contract.service.entity.response.HouseContractResponse
import com.brarato.modules.contract.ui.adapter.HistoryContractAdapter
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.reserve.activity.ReserveDetailActivity
import com.brarato.ui.base.list.BaseListWithFilterActivity

import com.brarato.ext.getInt
import io.reactivex.Observable

import org.jetbrains.anko.intentFor

/**
 * 描    述：历史租约页面
 */
class HistoryContractActivity : BaseListWithFilterActivity<ArrayList<HouseContractResponse>, HouseContractResponse>() {

    /**
     * Read once on first access; all three ids are added to every list request.
     */
    private val houseId: Int by lazy {
        intent.getInt("houseId")
    }

    private val roomId: Int by lazy {
        intent.getInt("roomId")
    }

    private val bizType: Int by lazy {
        intent.getInt("bizType")
    }

    override fun initRecyclerView(recyclerView: RecyclerView) {
        super.initRecyclerView(recyclerView)
        // Refresh is turned off after the base setup, so reloading happens only through onResume.
        refresh?.disableRefresh()
    }

    override fun onResume() {
        super.onResume()
        // Runs on first show and on each return from a detail page, so changes made there show up
        // in the list.
        refreshFirstPage()
    }

    override fun getContentObservable(query: Map<String, Any>): Observable<ArrayList<HouseContractResponse>> {
        val map = query.toMutableMap()
        // The request key is houseBizType, not bizType.
        map["houseBizType"] = bizType
        map["houseId"] = houseId
        map["roomId"] = roomId
        // The paging keys from the base query are removed, so the endpoint returns the whole
        // history in one response.
        map.remove("pageNum")
        map.remove("pageSize")
        return Net.rxRetrofit.create(ContractApi::class.java).getHouseContractList(map)
    }

    override fun getAdapter(): BaseQuickAdapter<HouseContractResponse, BaseViewHolder> {
        return HistoryContractAdapter()
    }

    override fun getObservableResponseList(t: ArrayList<HouseContractResponse>): MutableList<HouseContractResponse> {
        return t
    }

    override fun onItemClickListener(adapter: BaseQuickAdapter<HouseContractResponse, BaseViewHolder>, view: View, position: Int) {
        val item= adapter.data[position]
        // Example: actionStatus 2 opens ReserveDetailActivity, 3 or 4 opens the
        // unconfirmed-contract Flutter page, and any other value, including 0, opens the regular
        // contract detail; every branch passes contractId as "id".
        when (item.actionStatus) {
            1, 2 -> {
                startActivity(intentFor<ReserveDetailActivity>("id" to item.contractId))
            }

            3 -> {
                startFlutter(Page.UnConfirmContractDetail, "id" to item.contractId)
            }

            4 -> {
                startFlutter(Page.UnConfirmContractDetail, "id" to item.contractId)
            }

            else -> {
                startFlutter(Page.ContractDetail, "id" to item.contractId)
            }
        }
    }

    override fun setTitleName(): String {
        return "历史租约"
    }

    override fun addDefaultDecoration(): Boolean {
        return true
    }

    override fun addSearchAction(): Boolean {
        return false
    }

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any>): Boolean {
        return false
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun isNeedRefreshByPosition(): Boolean {
        return false
    }

    /**
     * Left empty; the list is loaded from onResume instead.
     */
    override fun getFirstContent() {

    }
}
