/*
 * Runs a live house search that sends a request on every query change and lists the matches, with
 * the typed text highlighted in each address. The adapter's binding code and the query callback
 * both read the current text from searchView, so results and highlighting always follow what is on
 * screen. Tapping a result is routed by searchType: it either returns the house to the caller or
 * opens an owner contract, tenant contract or reservation screen. Each of the contract and
 * reservation screens opens only after its permission check passes.
 */
package com.brarato.modules.house.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf

import com.yfbx.adapter.BaseAdapter
import com.yfbx.adapter.adapter
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.base.net.network
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ViewUtils
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.enumpackage.ContractActionEnum
import com.brarato.ext.getInt
import com.brarato.ext.getString
import com.brarato.ext.hasPermission
import com.brarato.ext.setOnSafeClick
import com.brarato.ext.setVisible
import com.brarato.ext.toJson
import com.brarato.ext.toJsonObject
import com.brarato.modules.contract.ui.activity.OwnerActivity
import com.brarato.modules.contract_tenant.activity.ReserveCreateActivity
import com.brarato.modules.contract_tenant.model.ContractAction
import com.brarato.modules.house.service.api.HouseService
import com.brarato.service.entity.response.SearchHouseResponse
import com.brarato.service.permission.ContractPermission

import kotlinx.android.synthetic.main.activity_search_house.*

import org.jetbrains.anko.startActivity

/**
 * description ：搜索房源
 */
class SearchHouseActivity : BaseActivity(), SearchView.OnQueryTextListener {

    /**
     * Read once from the intent. It is sent to the server as the search type, and it also picks
     * the click action: 2, 3, 4 and 5 each have a branch, and any other value makes taps do
     * nothing.
     */
    private val searchType by lazy {
        intent.getInt("searchType")
    }

    /**
     * Defaults to 1, and only 1 passes the tapped house on to the owner contract screen.
     */
    private val searchFrom by lazy {
        intent.getInt("searchFrom", 1)
    }

    /**
     * Optional customer JSON whose fullName and mobilePhone are copied into the tenant contract or
     * the reservation when it is not empty.
     */
    private val json by lazy {
        intent.getString("json")
    }


    /**
     * Appends the rented marker when status is 4, then colours the first match of the query. For
     * example, address "A小区3栋" with query "3栋" gives start 3, so characters 3 to 5 take the
     * theme's primary colour.
     */
    private val adapter: BaseAdapter<SearchHouseResponse> = adapter(R.layout.item_search_text) { helper, item ->
        val title = helper.itemView.findViewById<TextView>(R.id.address)

        val status = if (item.status == 4) "（已租）" else ""
        val text = item.addressFull + status
        val query = searchView.query?.toString()
        val start = query?.let { text.indexOf(it) }
        // Highlighting is skipped when the query is empty or missing from the text, where indexOf
        // returns -1.
        if (query != null && query.isNotEmpty() && start != null && start >= 0) {
            val sp = SpannableStringBuilder(text).apply {
                setSpan(ForegroundColorSpan(ThemeCache.primary), start, start + query.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            title.text = sp
        } else title.text = text
        helper.itemView.setOnSafeClick { onItemClick(item) }
    }


    override fun buildView(): Int = R.layout.activity_search_house

    override fun onCreate(savedInstanceState: Bundle?) {
        setImmersive(false)
        super.onCreate(savedInstanceState)
        // Expands the search field straight away so the user can type without tapping it first.
        searchView.onActionViewExpanded()
        searchView.setOnQueryTextListener(this)
        //游标颜色
        searchView.findViewById<EditText>(R.id.search_src_text).setCursorThemeColor()
        searchView.queryHint = ViewUtils.smallHint(16, "搜入住房源所在小区/门牌号，并选择")
        recyclerView.adapter = adapter

    }

    /**
     * Submitting does nothing, because results already arrive from onQueryTextChange; returning
     * true marks the event as handled.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {

        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        val query = searchView.query?.toString()
        // Clearing the text empties the list and shows the empty view without making a request.
        if (query.isNullOrEmpty()) {
            adapter.clear()
            rl_empty.setVisible(true)
            return true
        }
        network {
            val remote = Net.jsonRetrofit.create(HouseService::class.java)
            val resp = remote.searchHouse(searchType, query)
            // Drops a response if the text changed while the request was running, so an older,
            // slower reply cannot overwrite newer results.
            if (searchView.query?.toString() != query) return@network

            val data = resp.data
            if (data.isEmpty()) {
                adapter.clear()
                rl_empty.setVisible(true)
            } else {
                adapter.setNewData(data)
                rl_empty.setVisible(false)
            }
        }
        return true
    }

    private fun onItemClick(item: SearchHouseResponse) {

        when (searchType) {
            2 -> {
                searchHouse(item)
            }
            3 -> {
                ownerContract(item)
            }
            4 -> {
                tenantContract(item)
            }
            5 -> {
                reserve(item)
            }
        }

    }

    /**
     * 将选中的房源返回给上一页面
     */
    private fun searchHouse(item: SearchHouseResponse) {
        val intent = Intent()
        intent.putExtras(bundleOf("searchHouse" to item))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * 添加业主合同
     */
    private fun ownerContract(item: SearchHouseResponse) {

        hasPermission("FLCONINFO_A", R.string.tip_no_add_tenant_contract_permission) {
            // With any searchFrom other than 1, the owner contract screen opens without a
            // preselected house.
            val houseItem = if (searchFrom == 1) item else null
            startActivity<OwnerActivity>("actionType" to ContractActionEnum.ACTION_CREATE, "searchHouse" to houseItem)
        }
    }

    /**
     * 四，创建租客合同
     */
    private fun tenantContract(item: SearchHouseResponse) {

        hasPermission(ContractPermission.hasCreateTenantPermission(), R.string.tip_no_add_tenant_contract_permission) {

            var name: String? = null
            var phone: String? = null

            // Name and phone stay null when no customer JSON was passed in.
            if (json.isNotEmpty()) {
                val jo = json.toJsonObject()
                name = jo.getString("fullName")
                phone = jo.getString("mobilePhone")
            }

            // A missing addressFull is passed as an empty string.
            ContractAction.create(this,
                    landlordType = item.bizType,
                    houseId = item.houseId,
                    roomId = item.roomId,
                    buildingId = item.buildingId,
                    address = item.addressFull ?: "",
                    tenantName = name, phone = phone)
        }
    }

    private fun reserve(item: SearchHouseResponse) {

        hasPermission(ContractPermission.hasBookPermission(), R.string.tip_no_add_book_contract_permission) {
            // The house is turned into a JSON object, the customer fields are added to that same
            // object, and the whole thing is sent as a string.
            val jo = item.toJson()
            if (json.isNotEmpty()) {
                val jo1 = json.toJsonObject()
                jo.addProperty("fullName", jo1.getString("fullName"))
                jo.addProperty("mobilePhone", jo1.getString("mobilePhone"))
            }
            startActivity<ReserveCreateActivity>("data" to jo.toString())
        }
    }


}
