/*
 * Implements a filter row whose value pairs an area of the current city with one road in it. On
 * each tap it reads the city, its areas and each area's roads from local LitePal tables and turns
 * them into CityArea and RoadArea. It then opens a DoublePicker whose right column follows the
 * left. The choice is stored without a value-change notice and shown as area then road. When
 * nothing is chosen, the row shows 不限.
 */
package com.brarato.modules.filtermenu.ui.form.element.other

import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.Configs
import com.brarato.base.widget.dialog.DoublePicker
import com.brarato.form.model.Element
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum
import com.brarato.modules.filtermenu.data.bean.CityArea
import com.brarato.modules.filtermenu.data.bean.HouseArea
import com.brarato.modules.filtermenu.data.bean.RoadArea
import com.brarato.service.entity.litepal.CityAreaData
import com.brarato.service.entity.litepal.CityAreaRoadData
import com.brarato.service.entity.litepal.CityData
import com.chad.library.adapter.base.BaseViewHolder
import org.litepal.LitePal

/**
 * A titled row whose value is an area of the current city (Configs.city) and one of its roads,
 * picked in a two-column picker from the local area tables.
 */
class FilterAreaDoublePickerElement private constructor(tag: String, val bizType: HouseBizTypeEnum) :
    Element<HouseArea>(tag, 1907506980) {

    companion object {
        fun createInstance(tag: String, bizType: HouseBizTypeEnum): FilterAreaDoublePickerElement =
            FilterAreaDoublePickerElement(tag, bizType)
    }

    private var titleName = ""
    private var valueTxt: TextView? = null

    init {
        setLayoutId(R.layout.view_filter_picker)
        setDecoration(false)
    }

    fun setTitleName(titleName: String): FilterAreaDoublePickerElement = apply { this.titleName = titleName }

    private fun areas(): List<CityArea> {
        // Finds the configured city by either chName or name. If no city matches, the result is an
        // empty list.
        val city = LitePal.where("chName = ? or name = ?", Configs.getCity(), Configs.getCity()).findFirst(CityData::class.java)
            ?: return emptyList()
        // Runs one query for the areas, then one roads query for each area. Ids are stored as
        // strings, and any that fail to parse become 0.
        return LitePal.where("cityId = ?", city.id.toString()).find(CityAreaData::class.java).map { area ->
            val roads = LitePal.where("areaId = ?", area.areaId).find(CityAreaRoadData::class.java)
                .map { RoadArea(it.roadId.toIntOrNull() ?: 0, area.areaId.toIntOrNull() ?: 0, it.name) }
            CityArea(area.areaId.toIntOrNull() ?: 0, 0, area.name, roads)
        }
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.getView<TextView>(com.brarato.jinxiu.R.id.tv_title).text = titleName
        valueTxt = helper.getView(R.id.tv_value)
        // Redrawn from the value on each convert. For example, area X with road Y shows "X Y".
        valueTxt?.text = value?.let { "${it.cityArea.name} ${it.roadArea.name}" } ?: "不限"
        valueTxt?.setOnClickListener {
            // Areas without roads are dropped, so every area in the left column has at least one
            // road.
            val areas = areas().filter { !it.areaList.isNullOrEmpty() }
            // If no city matched or no area has a road, the tap does nothing.
            if (areas.isEmpty()) return@setOnClickListener
            // The right column starts with the first area's roads. Picking another area on the
            // left swaps in that area's roads.
            DoublePicker<CityArea, RoadArea>(context)
                .setData(areas, areas.first().areaList!!)
                .onLeftSelected { picker, area -> picker.setRightData(area.areaList.orEmpty()) }
                .show { area, road ->
                    setValueWithOutValueChange(HouseArea(area, road))
                    // Writes the label directly, in the same "area road" form that convert uses.
                    valueTxt?.text = "${area.name} ${road.name}"
                }
        }
    }
}
