/*
 * Lists direct-trade records through the filtered-list base, fetching them from DirectTradeService
 * and binding them with DirectTradeAdapter. Tapping a row opens a detail screen. The list reloads
 * on every onStart rather than through getFirstContent, and showDropDownMenu always returns false.
 */
package com.brarato.modules.wallet.ui.fragment

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.base.net.Net
import com.brarato.filter.DropDownMenu
import com.brarato.modules.wallet.service.api.DirectTradeService
import com.brarato.modules.wallet.service.enity.response.DirectTradeItem
import com.brarato.modules.wallet.service.enity.response.DirectTradesResponse
import com.brarato.modules.wallet.ui.activity.DirectTradeDetailActivity
import com.brarato.modules.wallet.ui.adapter.DirectTradeAdapter
import com.brarato.ui.base.list.BaseListWithFilterFragment

import io.reactivex.Observable

import org.jetbrains.anko.intentFor

class DirectTradesFragment : BaseListWithFilterFragment<DirectTradesResponse, DirectTradeItem>() {
    override fun onStart() {
        // Refreshing here reloads the list each time the fragment starts, including on return from
        // the detail screen.
        super.onStart()
        onRefresh()
    }

    override fun getContentObservable(map: Map<String, Any>): Observable<DirectTradesResponse> {
        requestMap["status"] = 0
        requestMap["confirmState"] = 0

        return Net.rxRetrofit.create(DirectTradeService::class.java).directTrades(map)
    }

    /**
     * A null data field yields null rather than an empty list.
     */
    override fun getObservableResponseList(t: DirectTradesResponse): MutableList<DirectTradeItem>? = t.data?.toMutableList()

    override fun getContentAdapter() = DirectTradeAdapter()

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: Map<String, Any>): Boolean = false

    override fun onItemClickListener(adapter: BaseQuickAdapter<DirectTradeItem, BaseViewHolder>, view: View, position: Int) {
        // The tapped record is passed whole under the directTradeItem extra key; nothing is
        // started when the fragment is detached and context is null.
        adapter.data[position]?.let { item ->
            context?.let { ctx -> ctx.startActivity(ctx.intentFor<DirectTradeDetailActivity>("directTradeItem" to item)) }
        }
    }

    override fun addDefaultDecoration(): Boolean {
        return true
    }

    override fun getFirstContent() {
    }

    override fun isNeedRefreshByPosition(): Boolean {
        return true
    }

    companion object {
        fun newInstance() = DirectTradesFragment()
    }
}
