/*
 * Binds a list of SlideTypeBean entries to rows. Each row shows the name, shows the icon only for
 * the chosen entry, and gets a white background when chosen or the background color otherwise.
 * Every row's icon receives the same theme-colored drawable.
 */
package com.brarato.modules.meter.ui.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R

class SlideAdapter(data: List<SlideTypeBean>) : BaseQuickAdapter<SlideTypeBean, BaseViewHolder>(R.layout.item_slide, data) {

    override fun convert(helper: BaseViewHolder, item: SlideTypeBean) {
        helper.setText(R.id.tv_item, item.name)
                .setGone(com.brarato.jinxiu.R.id.img_item, item.isChoice)
                .setBackgroundColor(R.id.rl_bg, ContextCompat.getColor(mContext, if (item.isChoice) R.color.white else R.color.background))
        helper.itemView.findViewById<ImageView>(R.id.img_item).setImageDrawable(themeDrawable)
    }

    /**
     * Built once on first bind and shared by all rows, so a later change to dbUser.themeColor does
     * not show in this adapter. "Yellow" gives #FF9900, and any unmatched value gives #19CA95.
     * Only setColor is applied, so the fill is one solid color.
     */
    private val themeDrawable by lazy {
        val drawable = GradientDrawable()
        drawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        drawable.setColor(Color.parseColor(
                when (dbUser.themeColor) {
                    "Yellow" -> "#FF9900"
                    "Green" -> "#129F12"
                    "Dark" -> "#008C96"
                    else -> "#19CA95"
                }))
        drawable
    }
}
