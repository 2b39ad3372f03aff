/*
 * One list per HouseBizTypeEnum. The type travels in the arguments and is added as its typeId to
 * every list request. The area, status and sort filters rebuild their request keys on each change,
 * and a search sets searchKey and goes back to page 1. The toggle between a one-column list and a
 * two-column grid is stored in Configs, so the choice survives, and each refresh updates the "共N套"
 * count.
 */
package com.brarato.modules.house.ui.fragment.typenew

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.os.bundleOf
import com.brarato.R
import com.brarato.base.cache.Configs
import com.brarato.base.net.Net
import com.brarato.filter.DropDownMenu
import com.brarato.filter.DropDownMenuHelper
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum
import com.brarato.modules.filtermenu.ui.view.FilterViewsHouse
import com.brarato.modules.house.detail.activity.HouseDetailActivity
import com.brarato.modules.house.service.api.HouseService
import com.brarato.modules.house.service.entity.response.HouseItemRep
import com.brarato.modules.house.ui.adapter.HouseListAdapter
import com.brarato.service.entity.response.CommonResponse
import com.brarato.ui.base.list.BaseListWithFilterFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.Observable

/**
 * 某一类（整租、合租、独栋）房源的列表，带区域、状态与排序筛选，可按关键字搜索
 */
open class HouseListFragment : BaseListWithFilterFragment<CommonResponse<HouseItemRep>, HouseItemRep>() {

    companion object {
        /**
         * bundleOf stores the enum as a Serializable, which is how bizType reads it back.
         */
        fun newInstance(type: HouseBizTypeEnum) = HouseListFragment().apply {
            arguments = bundleOf("bizType" to type)
        }
    }

    /**
     * Read from the arguments on each access; a missing or foreign value falls back to HOUSE.
     */
    private val bizType: HouseBizTypeEnum
        get() = arguments?.getSerializable("bizType") as? HouseBizTypeEnum ?: HouseBizTypeEnum.HOUSE

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_house_list, container, false)

    /**
     * On each filter change the filters' keys are put anew from what each filter now sends (a
     * filter set back to 全部 sends nothing), and the list reloads from the first page.
     */
    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: Map<String, Any>): Boolean {
        val context = requireContext()
        val filters = listOf(
            FilterViewsHouse.createFilterBuildingArea(context, dropDownMenu = dropDownMenu),
            FilterViewsHouse.createFilterHouseStatus(context),
            FilterViewsHouse.createFilterSort(context, "排序")
        )
        val helper = DropDownMenuHelper.createInstance(dropDownMenu)
        filters.forEach { helper.addFilterView(it) }
        helper.build().valueChange {
            // Writes go to the fragment's own mutable requestMap, not to the read-only parameter
            // of the same name. Only these four keys are cleared, so together they must cover
            // every key the three filters can send; any other key would keep its old value.
            this.requestMap.keys.removeAll(listOf("areaId", "houseStatus", "sortField", "sortType"))
            filters.forEach { filter ->
                filter.getServerValue().forEach { (key, value) -> if (value != null) this.requestMap[key] = value }
            }
            refreshFirstPage()
        }
        return true
    }

    override fun getContentAdapter(): BaseQuickAdapter<HouseItemRep, BaseViewHolder> = HouseListAdapter()

    override fun getContentObservable(map: Map<String, Any>): Observable<CommonResponse<HouseItemRep>>? =
        Net.rxRetrofit.create(HouseService::class.java).getHouseList(map + ("bizType" to bizType.typeId))

    override fun isNeedRefreshByPosition() = false

    /**
     * A row opens the house (or room) details.
     */
    override fun onItemClickListener(adapter: BaseQuickAdapter<HouseItemRep, BaseViewHolder>, view: View, position: Int) {
        adapter.data[position].run {
            // Inside run, bizType is the row's own value, not the fragment's enum, so
            // HouseDetailActivity receives the Int it reads.
            startActivity(Intent(requireContext(), HouseDetailActivity::class.java)
                .putExtra("bizType", bizType).putExtra("houseId", houseId).putExtra("roomId", roomId))
        }
    }

    override fun getObservableResponseList(t: CommonResponse<HouseItemRep>): MutableList<HouseItemRep> = t.data

    override fun addDefaultDecoration() = true

    /**
     * changeImg switches between one house a row and two, and Configs keeps the choice.
     */
    override fun initRecyclerView() {
        super.initRecyclerView()
        // Runs after super, so the layout manager set here replaces any that the base sets.
        applyLayout()
        requireView().findViewById<ImageView>(R.id.changeImg).setOnClickListener {
            // Flips the stored flag, then reapplies it: true gives a one-column list and false a
            // two-column grid.
            Configs.setHouseLayoutManager(!Configs.getHouseLayoutManager())
            applyLayout()
        }
    }

    private fun applyLayout() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = if (Configs.getHouseLayoutManager()) LinearLayoutManager(context) else GridLayoutManager(context, 2)
    }

    override fun showContentDataRefresh(t: CommonResponse<HouseItemRep>, pageNum: Int) {
        super.showContentDataRefresh(t, pageNum)
        // Runs after the base has shown the page; a count of 37 reads "共37套".
        requireView().findViewById<TextView>(R.id.tvCount).text = "共${t.count}套"
    }

    /**
     * A search starts again from the first page with the key.
     */
    open fun getSearchList(newText: String) {
        // Page 1 is set before onRefresh, so the search results start from the top.
        requestMap["pageNum"] = 1
        requestMap["searchKey"] = newText
        onRefresh()
    }
}
