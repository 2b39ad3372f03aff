/*
 * Binds house rows in a quick-adapter list: each row gets an address, a description, a status
 * label, a check state, an optional reduction line and a thumbnail. The constructor flag decides
 * for the whole list whether the choice checkbox appears, while each item's isCheck sets only its
 * checked state.
 */
package com.brarato.modules.promotion.ui.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.ext.loadUrl
import com.brarato.ext.setCorner
import com.brarato.ext.setTintDrawable
import com.brarato.modules.house.service.entity.response.HouseItemRep
import android.widget.CheckBox
import android.widget.ImageView

class PromotionAdapter(private val showCheckBox: Boolean) : BaseQuickAdapter<HouseItemRep, BaseViewHolder>(R.layout.promotion_item_promotion_house) {

    override fun convert(helper: BaseViewHolder, item: HouseItemRep) {
        helper.setText(R.id.tv_address, item.houseAddressStr)
                .setText(R.id.tv_description, item.houseInfoStr)
                .setText(R.id.tv_state, when (item.houseStatus) {
                    // Status 1 shows the vacancy day count unless it is 0, so vacantDays 7 puts 7
                    // in the label; statuses 2 and 5 have fixed labels, and any other status
                    // clears the text. Only status 1 uses the theme primary color.
                    1 -> if (item.vacantDays != 0) "空置${item.vacantDays}天" else "空置"
                    2 -> "空房不可租"
                    5 -> "在租中"
                    else -> ""
                })
                .setTextColor(R.id.tv_state, if (item.houseStatus == 1) ThemeCache.primary else ContextCompat.getColor(mContext, R.color.fontLight))
                .setChecked(R.id.cb_choice, item.isCheck)
                .setText(R.id.tv_reduction, item.activityStr)
                .setGone(R.id.ll_reduction, item.activityStr != null)
                .setGone(R.id.cb_choice, showCheckBox)
        val iv = helper.getView<ImageView>(R.id.roundedIv)
        iv.setCorner(2f)
        // The placeholder is set explicitly for a null thumbnail so a recycled row does not keep
        // the previous item's image.
        if (item.thumbnail == null) {
            iv.setImageResource(R.drawable.temp_img)
        } else {
            iv.loadUrl(item.thumbnail)
        }
        // The checkbox background is rebuilt on every bind from a tinted icon_choice and an
        // untinted icon_choice_not, combined by ResourceUtil.getSelectedDrawable.
        val normalDrawable = mContext.getDrawable(R.drawable.icon_choice)?.setTintDrawable()
        val selectDrawable = mContext.getDrawable(R.drawable.icon_choice_not)!!
        val drawable = ResourceUtil.getSelectedDrawable(normalDrawable!!, selectDrawable)
        helper.itemView.findViewById<CheckBox>(R.id.cb_choice).background = drawable
    }


}
