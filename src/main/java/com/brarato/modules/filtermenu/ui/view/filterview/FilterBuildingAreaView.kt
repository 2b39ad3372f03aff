/*
 * Offers the current city's areas as a single-choice list in the drop-down menu, with a leading
 * "all" row that stands for no value. The factory sets the title, the label shown for a chosen
 * area and the areaId parameter sent to the server, then builds. build reads the areas from the
 * local database and checks the row that matches the current value. onOpen runs build again each
 * time the menu opens. A tap on a row moves the check mark, keeps the new value, announces it only
 * when it differs, and hides the menu through helper.
 */
package com.brarato.modules.filtermenu.ui.view.filterview

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.cache.Configs
import com.brarato.filter.DropDownMenu
import com.brarato.filter.R
import com.brarato.filter.adapter.FilterListAdapter
import com.brarato.filter.elements.FilterView
import com.brarato.filter.models.ListEntity
import com.brarato.service.entity.litepal.CityAreaData
import com.brarato.service.entity.litepal.CityData
import org.litepal.LitePal

/**
 * 区域筛选：当前城市（Configs.city）的区域，取自本地的区域表；选“全部”即不限区域
 */
class FilterBuildingAreaView private constructor(context: Context, private val dropDownMenu: DropDownMenu) :
    FilterView<CityAreaFilterBean>(context, resourceLayoutId = R.layout.filter_list_layout, filterTag = 0) {

    /**
     * Rebuilt on every build: index 0 is the "all" row and the areas follow in the order areas()
     * returns them, so a tapped adapter position indexes this list directly.
     */
    private lateinit var data: MutableList<ListEntity<CityAreaFilterBean>>

    companion object {
        fun createInstance(context: Context, titleName: String, dropDownMenu: DropDownMenu): FilterView<CityAreaFilterBean> =
            FilterBuildingAreaView(context, dropDownMenu).apply {
                setTitle(titleName)
                setDisplayValue { it.areaName }
                setValueToServer { hashMapOf("areaId" to it.areaId) }
            }.build()
    }

    private fun areas(): List<CityAreaFilterBean> {
        // The city is matched against Configs.getCity() by either its chName or its name column;
        // with no matching row the list is empty and only the "all" row remains.
        val city = LitePal.where("chName = ? or name = ?", Configs.getCity(), Configs.getCity()).findFirst(CityData::class.java) ?: return emptyList()
        // The city id goes in as text to match the area table's cityId column.
        return LitePal.where("cityId = ?", city.id.toString()).find(CityAreaData::class.java)
            .map { CityAreaFilterBean(it.areaId, it.name) }
    }

    /**
     * The areas are read again each time the menu opens, so a refreshed areas list shows.
     */
    override fun onOpen(): FilterView<CityAreaFilterBean> = build()

    override fun build() = apply {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // The leading row is checked only while no area is set, for example on first open.
        data = mutableListOf(ListEntity(value == null))
        // A row is rechecked through data-class equality, so both areaId and areaName must match
        // the stored value.
        areas().forEach { data.add(if (it == value) ListEntity(true, it) else ListEntity(it)) }
        val adapter = FilterListAdapter(data, { it.areaName }, true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter.setOnItemClickListener { _, _, position ->
            data.forEachIndexed { i, entity -> entity.setChecked(i == position) }
            adapter.notifyDataSetChanged()
            if (isValueChange(value, data[position].data)) {
                value = data[position].data
                valueChangeSubject.onNext(this)
            }
            // hide receives whether the value is now null.
            helper?.hide(value == null)
        }
        recyclerView.adapter = adapter
    }
}
