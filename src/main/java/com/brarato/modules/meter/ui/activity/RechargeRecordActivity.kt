/*
 * Lists one meter's recharge records for a chosen month, ten per page. initBundle reads the meter
 * id and device type, and the type selects the tip text, the adapter's rendering and the
 * DeviceService endpoint. onRefresh, onLoadmore and onDateSelected each set currentPageNum and
 * isRefreshing before calling getRechargeRecorder. The success callback then reads that state to
 * replace or extend data, which the adapter holds by reference. onCreate runs initRecyclerView and
 * initEmptyView before the first request because the callback needs the adapter and the empty
 * view.
 */
package com.brarato.modules.meter.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.billy.android.swipe.SmartSwipeRefresh
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseActivity
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.ext.firstDayOfMonth
import com.brarato.ext.format
import com.brarato.ext.lastDayOfMonth
import com.brarato.modules.meter.service.api.DeviceService
import com.brarato.modules.meter.ui.adapter.RechargeInfoAdapter
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.RechargeRecorder
import com.brarato.ui.adapter.decoration.CustomDividerDecoration
import com.brarato.ui.widget.DatePickerMonthAndYear
import com.brarato.utils.pull
import kotlinx.android.synthetic.main.activity_recharge_recorder.*
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * 电表水表充值记录
 */

class RechargeRecordActivity : BaseActivity(), DatePickerMonthAndYear.IDatePickerCallback {

    /**
     * Stays 0 when the extra is absent, and 0 is still sent in the request.
     */
    private var meterId: Int = 0
    /**
     * Null when the extra is missing; then no tip is set and getRechargeRecorder sends no request.
     */
    private var recorderType: DeviceTypeEnum? = null
    private var refresh: SmartSwipeRefresh? = null
    /**
     * Only year and month matter, because each query spans the first to the last day of this
     * date's month.
     */
    private var selectedDate: Date = Date()
    /**
     * The same list instance is given to the adapter, so it is changed in place and then
     * notifyDataSetChanged is called.
     */
    private val data = ArrayList<RechargeRecorder>()
    /**
     * 1-based page number; onRefresh and onDateSelected reset it to 1.
     */
    private var currentPageNum = 1
    /**
     * true means the next response replaces data; false means it is appended.
     */
    private var isRefreshing = true  // 是否是刷新
    private lateinit var rechargeInfoAdapter: RechargeInfoAdapter
    private lateinit var emptyView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("充值记录")
        initBundle()
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate
        // Calendar.MONTH is zero-based, so March (2) is shown as 3.
        tx_date.text = String.format(resources.getString(R.string.format_date), calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1)
        when (recorderType) {
            DeviceTypeEnum.DEVICE_TYPE_WATER -> {
                tx_tip.text = getString(R.string.tip_cold_water_set)
            }
            DeviceTypeEnum.DEVICE_TYPE_HOT_WATER -> {
                tx_tip.text = getString(R.string.tip_hot_water_set)

            }
            DeviceTypeEnum.DEVICE_TYPE_ELECTRIC -> {
                tx_tip.text = getString(R.string.tip_electric_set)
            }
            else -> {}
        }
        initRecyclerView()
        initEmptyView()
        getRechargeRecorder()

        show_pick_date.setOnClickListener {
            DatePickerMonthAndYear.build(this, this)
                    .setCurrentDate(selectedDate).show()
        }
    }

    private fun initBundle() {
        val bundle = intent.extras
        if (bundle != null) {
            meterId = bundle.getInt("meterId", 0)
            recorderType = bundle.getSerializable("recorderType") as DeviceTypeEnum?
        }
    }

    private fun initRecyclerView() {
        // pull wires pull-down to onRefresh and pull-up to onLoadmore; the returned handle is
        // later used to end the indicator.
        refresh = recyclerView.pull({ onRefresh() }, { onLoadmore() })

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(CustomDividerDecoration(16f, dividerVisible = true))
        rechargeInfoAdapter = RechargeInfoAdapter(recorderType, data)
        recyclerView.adapter = rechargeInfoAdapter
    }

    private fun initEmptyView() {
        // Inflated with the parent for layout params but not attached; it is handed to the adapter
        // only when a first page comes back empty.
        emptyView = layoutInflater.inflate(R.layout.empty_view, recyclerView.parent as ViewGroup, false)
    }

    private fun getRechargeRecorder() {
        val startDate = selectedDate.firstDayOfMonth().format()
        val endDate = selectedDate.lastDayOfMonth().format()

        val params: MutableMap<String, Any> = HashMap()
        params["id"] = meterId
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["pageNum"] = currentPageNum
        // The page size is fixed at 10 and must match how currentPageNum advances.
        params["pageSize"] = 10
        val call = when (recorderType) {
            DeviceTypeEnum.DEVICE_TYPE_WATER -> {
                Net.rxRetrofit.create(DeviceService::class.java).coldWaterRecorder(meterId, params)
            }
            DeviceTypeEnum.DEVICE_TYPE_HOT_WATER -> {
                Net.rxRetrofit.create(DeviceService::class.java).hotWaterRecorder(meterId, params)
            }
            DeviceTypeEnum.DEVICE_TYPE_ELECTRIC -> {
                Net.rxRetrofit.create(DeviceService::class.java).electricRecorder(meterId, params)
            }
            else -> {
                // Any other or null type yields no call, so nothing is requested.
                null
            }
        }
        if (call != null) {
            enqueue(call, this, false) { getRechargeRecorderSucceed(it) }
        }
    }

    private fun getRechargeRecorderSucceed(r: CommonResponse<RechargeRecorder>) {
        refresh?.finished(true)
        val list = r.data
        // An empty page on refresh means the month has no records; on load-more it means the end
        // of the list.
        if (list.isEmpty()) {
            if (isRefreshing) {
                data.clear()
                // Clearing here also empties the list left from a previous month when the new
                // month has no records.
                rechargeInfoAdapter.setEmptyView(emptyView)
            } else {
                // Undoes onLoadmore's increment, so the next pull asks for the same page again:
                // page 3 empty → back to 2 → next pull requests 3.
                currentPageNum--
                Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show()
            }
        } else {
            if (isRefreshing) {
                data.clear()
            }
            data.addAll(list)
        }
        rechargeInfoAdapter.notifyDataSetChanged()
    }


    private fun onLoadmore() {
        isRefreshing = false
        // The page is incremented before the request and rolled back in getRechargeRecorderSucceed
        // if that page is empty.
        ++currentPageNum
        getRechargeRecorder()
    }

    private fun onRefresh() {
        currentPageNum = 1
        isRefreshing = true
        getRechargeRecorder()
    }

    override fun onDateSelected(date: Date) {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // The label updates even when the date is unchanged.
        tx_date.text = String.format(resources.getString(R.string.format_date), calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1)
        // Date equality compares the exact instant, so any differing Date triggers a reload from
        // page 1, even within the same month.
        if (selectedDate != date) {
            selectedDate = date
            isRefreshing = true
            currentPageNum = 1
            getRechargeRecorder()
        }
    }

    override fun buildView(): Int {
        return R.layout.activity_recharge_recorder
    }
}
