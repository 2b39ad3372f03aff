/*
 * Shows the meter records for one id as a single, unpaged list, and opens a record's detail screen
 * when it is tapped. The base class drives loading. This class supplies the request, pulls the
 * item list from the response, and supplies the adapter. It also turns off search, the default
 * decoration, load-more and the drop-down filter. The id arrives as the "id" extra, which
 * actionStart sets.
 */
package com.brarato.modules.meter.ui.activity

import android.content.Context
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.filter.DropDownMenu
import com.brarato.modules.meter.service.api.MeterRecorderService
import com.brarato.modules.meter.service.entity.MeterRecord
import com.brarato.modules.meter.ui.adapter.MeterCheckHistoryAdapter
import com.brarato.service.entity.response.CommonResponse
import com.brarato.ui.base.list.BaseListWithFilterActivity

import io.reactivex.Observable

import org.jetbrains.anko.startActivity

/**
 * 抄表记录列表
 */
class MeterCheckHistoryActivity : BaseListWithFilterActivity<CommonResponse<MeterRecord>, MeterRecord>() {
    override fun addDefaultDecoration() = false

    override fun setTitleName() = getString(R.string.meter_record)

    override fun addSearchAction(): Boolean = false



    override fun getContentObservable(map: Map<String, Any>): Observable<CommonResponse<MeterRecord>> {
        // The filter map is ignored; a missing "id" extra falls back to 0 and is still sent.
        val id = intent.getIntExtra("id", 0)
        return Net.rxRetrofit.create(MeterRecorderService::class.java)
                .costRecordList(id)
    }

    override fun getObservableResponseList(t: CommonResponse<MeterRecord>): MutableList<MeterRecord> = t.data

    override fun isAllowLoadMore(): Boolean = false

    override fun getAdapter(): BaseQuickAdapter<MeterRecord, BaseViewHolder> = MeterCheckHistoryAdapter()

    override fun onItemClickListener(adapter: BaseQuickAdapter<MeterRecord, BaseViewHolder>, view: View, position: Int) {
        // The whole record travels as JSON under "info", which MeterCheckHistoryDetailActivity
        // decodes with Gson, so both the key and the MeterRecord shape must match on both sides.
        startActivity<MeterCheckHistoryDetailActivity>("info" to Gson().toJson(baseQuickAdapter.data[position]))
    }

    override fun isNeedRefreshByPosition(): Boolean = true

    /**
     * Refreshing one position reloads the first page instead, which is the whole list because
     * load-more is off.
     */
    override fun againRequestItem(position: Int, pageNum: Int, pageSize: Int) {
        refreshFirstPage()
    }

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any>): Boolean {
        return false
    }


    companion object {
        /**
         * Entry point that puts the id under the "id" extra read by getContentObservable.
         */
        fun actionStart(context: Context, id: Int) {
            context.startActivity<MeterCheckHistoryActivity>("id" to id)
        }
    }
}
