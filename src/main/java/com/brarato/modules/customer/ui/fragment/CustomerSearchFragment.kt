/*
 * Searches customers by keyword on a filtered list base. getSearchList stores the keyword in
 * requestMap and triggers onRefresh, which leads the base class to call getContentObservable for
 * the customer content request. Tapping a row opens the Flutter customer detail page with the row
 * as JSON, and the call icon dials the customer's mobile number.
 */
package com.brarato.modules.customer.ui.fragment

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.base.net.Net
import com.brarato.base.utils.EmptyUtils
import com.brarato.ext.makeCallByDial
import com.brarato.ext.toJsonString
import com.brarato.ff.Page
import com.brarato.ff.startFlutter
import com.brarato.filter.DropDownMenu
import com.brarato.jinxiu.R
import com.brarato.modules.customer.service.api.CustomerApi
import com.brarato.modules.customer.service.bean.CustomerInfo
import com.brarato.modules.customer.ui.adapter.CustomerAdapter
import com.brarato.service.entity.response.CommonResponse
import com.brarato.ui.base.list.BaseListWithFilterFragment
import com.brarato.ui.fragment.search.OnSearch

import io.reactivex.Observable

class CustomerSearchFragment : BaseListWithFilterFragment<CommonResponse<CustomerInfo>, CustomerInfo>(),
        OnSearch {

    /**
     * Stays null until the first getSearchList call. While it is null, getContentObservable
     * returns null instead of building a request.
     */
    private var newText: String? = null

    override fun getContentObservable(map: Map<String, Any>): Observable<CommonResponse<CustomerInfo>>? {
        if(newText == null){
            return null
        }
        // Written into requestMap on every request, while the request itself is built from the map
        // parameter.
        requestMap["recourceType"] = "2"
        return Net.rxRetrofit.create(CustomerApi::class.java).getCustomerContentData(map)
    }

    override fun getObservableResponseList(t: CommonResponse<CustomerInfo>): MutableList<CustomerInfo>? {
        return t.data
    }

    override fun getContentAdapter(): BaseQuickAdapter<CustomerInfo, BaseViewHolder> {
        val adapter = CustomerAdapter()
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.img_call_phone) {
                // The click position indexes adapter.data directly to pick the row whose phone
                // number is dialled.
                makeCallByDial(adapter.data[position].mobilePhone)
            }
        }
        return adapter
    }

    override fun onItemClickListener(adapter: BaseQuickAdapter<CustomerInfo, BaseViewHolder>, view: View, position: Int) {
        adapter.data[position]?.let {
            // Passes type 2 and the whole row serialized as JSON to the Flutter page.
            requireActivity().startFlutter(
                page = Page.TrackCustomerDetail,
                params = *arrayOf(
                    "type" to 2,
                    "json" to it.toJsonString()
                )
            )
        }
    }

    override fun isNeedRefreshByPosition(): Boolean {
        return true
    }

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: Map<String, Any>): Boolean {
        return false
    }

    /**
     * The keyword is stored even when empty, so newText is non-null from then on.
     */
    override fun getSearchList(newText: String) {
        this.newText = newText
        if (EmptyUtils.isEmpty(newText)) {
            // An empty keyword shows the empty view and sends no request; the previous searchKey
            // remains in requestMap.
            showContentEmptyView()
        } else {
            requestMap["searchKey"] = newText
            onRefresh()
        }
    }

    override fun addDefaultDecoration(): Boolean {
        return true
    }
}
