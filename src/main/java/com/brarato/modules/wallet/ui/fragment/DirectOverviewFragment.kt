/*
 * Shows income totals for the current month, week or day, and three buttons switch between those
 * periods. Each button sets status and calls refresh, which repaints the buttons, writes the start
 * and end dates into the shared request map and fetches the direct-trade summary. The fixed status
 * and confirmState filters are written once in onViewCreated before the first refresh, and the
 * same map is reused for every request.
 */
package com.brarato.modules.wallet.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseFragment
import com.brarato.base.utils.NumberUtils
import com.brarato.ext.firstDayOfMonth
import com.brarato.ext.firstDayOfWeek
import com.brarato.ext.format
import com.brarato.modules.wallet.service.api.DirectTradeService

import kotlinx.android.synthetic.main.fragment_direct_overview2.*

import java.util.Date
import java.util.HashMap

class DirectOverviewFragment : BaseFragment() {

    // 0: month, 1: week, 2: day
    private var status = 0

    // Incremented on every refresh so only the latest response is displayed.
    private var requestSeq = 0

    private val reqMap = HashMap<String, Any>()
    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater!!.inflate(R.layout.fragment_direct_overview2, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // These are set before the first refresh so every request carries these filters; refresh
        // only overwrites start and end.
        reqMap["status"] = 0
        reqMap["confirmState"] = 0

        refresh()

        btn_day.setOnClickListener {
            status = 2
            refresh()

        }
        btn_week.setOnClickListener {
            status = 1
            refresh()

        }
        btn_month.setOnClickListener {
            status = 0
            refresh()

        }

    }

    private fun refresh() {
        resetButtons()
        val end = Date()

        // Start is the beginning of the chosen period and end is now; for the day view both come
        // from the current time.
        val start = when (status) {
            1 -> Date().firstDayOfWeek()
            2 -> Date()
            0 -> Date().firstDayOfMonth()
            else -> Date()
        }
        reqMap["start"] = start.format()
        reqMap["end"] = end.format()

        // Example: tapping week and then day sends requests 1 and 2. When response 1 arrives late,
        // seq 1 differs from requestSeq 2 and it is dropped, so the label always matches the
        // status chosen last.
        val seq = ++requestSeq
        Net.rxRetrofit.create(DirectTradeService::class.java).directTrades(reqMap).enqueue(this) {
            if (seq != requestSeq) return@enqueue

            tx_stroke_count.text = when (status) {
                0 -> "本月收入：${it.count}笔"
                1 -> "本周收入：${it.count}笔"
                2 -> "今日收入：${it.count}笔"
                else -> ""
            }

            tx_bill_amount.text = NumberUtils.formatNum(it.payAmountSum)

            tx_net_receipts.text = NumberUtils.formatNum(it.receiveAmountSum)

            tx_service_charge.text = "-" + NumberUtils.formatNum(it.feeSum)

        }
    }

    /**
     * Highlights only the button matching status, with white text on the primary colour, before
     * the response arrives.
     */
    private fun resetButtons() {
        val primary = ThemeCache.primary
        btn_day.apply {
            setTextColor(if (status == 2) Color.WHITE else Color.BLACK)
            setBackgroundColor(if (status == 2) primary else Color.WHITE)
        }

        btn_week.apply {
            setTextColor(if (status == 1) Color.WHITE else Color.BLACK)
            setBackgroundColor(if (status == 1) primary else Color.WHITE)
        }

        btn_month.apply {
            setTextColor(if (status == 0) Color.WHITE else Color.BLACK)
            setBackgroundColor(if (status == 0) primary else Color.WHITE)
        }
    }


    companion object {
        fun newInstance() = DirectOverviewFragment()


    }
}
