/*
 * Binds each HouseItemRep to one item_house_list row. The status text is tinted with the theme's
 * primary color, and the rent is formatted by NumberUtils as a monthly price.
 */
package com.brarato.modules.house.ui.adapter

import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.NumberUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.modules.house.service.entity.response.HouseItemRep

/**
 * 房源列表的一行：地址、户型与面积、状态、租金
 */
class HouseListAdapter : BaseQuickAdapter<HouseItemRep, BaseViewHolder>(R.layout.item_house_list) {

    override fun convert(helper: BaseViewHolder, item: HouseItemRep) {
        helper.setText(R.id.tv_address, item.addressFull)
            .setText(R.id.tv_info, item.houseInfoStr ?: "${item.houseType} ${NumberUtils.formatNum(item.space)}㎡")
            .setText(R.id.tv_state, item.inRentName ?: "")
            .setTextColor(R.id.tv_state, ThemeCache.primary)
            .setText(R.id.tv_price, "¥${NumberUtils.formatNum(item.price)}/月")
    }
}
