/*
 * Lists house-development records of one source type on a filtered list base. typeId, taken from
 * the fragment arguments, is written into requestMap as sourceType before each load. Bus
 * FilterBySearchEvent messages add a key and value to requestMap and reload the first page.
 * Tapping a row opens the detail activity and refreshes when it returns RESULT_OK.
 */
package com.brarato.modules.customer.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.base.net.Net
import com.brarato.base.utils.Bus
import com.brarato.base.utils.registerInBus
import com.brarato.ext.makeCallByDial
import com.brarato.ext.startForResult
import com.brarato.filter.DropDownMenu
import com.brarato.jinxiu.R
import com.brarato.modules.customer.service.api.HouseDevelopApi
import com.brarato.modules.customer.service.bean.HouseDevelopInfo
import com.brarato.modules.customer.ui.activity.HouseDevelopDetailActivity
import com.brarato.modules.customer.ui.adapter.HouseDevelopAdapter
import com.brarato.modules.filtermenu.data.event.FilterBySearchEvent
import com.brarato.service.entity.response.CommonResponse
import com.brarato.ui.base.list.BaseListWithFilterFragment

import io.reactivex.Observable

import org.jetbrains.anko.internals.AnkoInternals

class HouseDevelopFragment : BaseListWithFilterFragment<CommonResponse<HouseDevelopInfo>, HouseDevelopInfo>() {

    companion object {
        /**
         * Stores the type in the arguments bundle so typeId can read it back lazily.
         */
        fun newInstance(type: Int): HouseDevelopFragment {
            return HouseDevelopFragment().apply {
                arguments = bundleOf(
                        "type" to type
                )
            }
        }
    }

    /**
     * Falls back to 2 when the arguments are null or have no "type" key. Because it is lazy, the
     * value is read once per fragment instance.
     */
    private val typeId by lazy { arguments?.getInt("type", 2) ?: 2 }

    override fun getContentObservable(map: Map<String, Any>): Observable<CommonResponse<HouseDevelopInfo>> {
        // Set on requestMap for every load, so a filter event can't overwrite sourceType for long.
        requestMap["sourceType"] = typeId
        return Net.rxRetrofit.create(HouseDevelopApi::class.java).getHouseDevelops(map)
    }

    override fun getObservableResponseList(t: CommonResponse<HouseDevelopInfo>): MutableList<HouseDevelopInfo>? {
        return t.data
    }

    override fun getContentAdapter(): BaseQuickAdapter<HouseDevelopInfo, BaseViewHolder> {
        val adapter = HouseDevelopAdapter()
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.img_call_phone) {
                // Dials the phone of the tapped row, looked up by adapter position.
                makeCallByDial(adapter.data[position].phone)
            }
        }
        return adapter
    }

    override fun onItemClickListener(adapter: BaseQuickAdapter<HouseDevelopInfo, BaseViewHolder>, view: View, position: Int) {
        adapter.data[position]?.let {
            // Sends the row as the "HouseInfo" extra. Only RESULT_OK reloads the list, and any
            // other result code leaves the list as it is.
            startForResult(AnkoInternals.createIntent(context, HouseDevelopDetailActivity::class.java,
                    arrayOf("HouseInfo" to it))) { resultCode, _ ->
                if (resultCode == Activity.RESULT_OK) {
                    onRefresh()
                }
            }
        }
    }

    override fun isNeedRefreshByPosition(): Boolean {
        return true
    }

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: Map<String, Any>): Boolean {
        return false
    }

    override fun addDefaultDecoration(): Boolean {
            return true
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each event overwrites requestMap[keyName] with its string and reloads from the first
        // page. Earlier keys stay in the map. Errors go to an empty handler, so they are ignored.
        Bus.bus.ofType(FilterBySearchEvent::class.java).subscribe({
            requestMap[it.keyName] = it.string
            refreshFirstPage()
        }, {
        }).registerInBus(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registerInBus(this) in onViewCreated. Both are keyed by this fragment, so
        // each view lifetime registers once and then unregisters.
        Bus.unregister(this)
    }
}
