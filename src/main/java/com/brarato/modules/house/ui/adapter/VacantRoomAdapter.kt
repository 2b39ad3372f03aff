/*
 * Binds each HouseItemRep to one vacant-room row. addOnClickListener sends taps on the picture and
 * on ll_more to the adapter's child-click listener instead of the row click.
 */
package com.brarato.modules.house.ui.adapter

import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.NumberUtils
import com.brarato.ext.loadUrl
import com.brarato.modules.house.service.entity.response.HouseItemRep
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 空置房源的一行：图片（点开看大图）、地址、户型、空置天数、租金与“更多”（操作单）
 */
class VacantRoomAdapter : BaseQuickAdapter<HouseItemRep, BaseViewHolder>(R.layout.item_vacant_room) {

    override fun convert(helper: BaseViewHolder, item: HouseItemRep) {
        helper.addOnClickListener(R.id.img)
            .addOnClickListener(R.id.ll_more)
            .setText(R.id.tv_address, item.addressFull)
            .setText(R.id.tv_info, item.houseInfoStr ?: "${item.houseType} ${NumberUtils.formatNum(item.space)}㎡")
            .setText(R.id.tv_state, if (item.vacantDays > 0) "空置${item.vacantDays}天" else "空置")
            .setTextColor(R.id.tv_state, ThemeCache.primary)
            .setText(R.id.tv_price, "¥${NumberUtils.formatNum(item.price)}/月")
        val img = helper.getView<android.widget.ImageView>(R.id.img)
        // Rows are recycled, so a row without a thumbnail clears the view's Glide load; otherwise
        // the previous row's picture would stay.
        if (!item.thumbnail.isNullOrEmpty()) img.loadUrl(item.thumbnail)
        else Glide.with(img).clear(img)
    }
}
