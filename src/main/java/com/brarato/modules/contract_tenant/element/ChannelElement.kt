/*
 * Shows a horizontal row of channel labels for a form element whose value is the selected
 * ChannelResponse. The element binds its layout and attaches one LabelAdapter to the recycler
 * view. Each row compares its item's channelType with the current value to choose highlighted or
 * normal styling. Tapping a label goes through onLabelClick, which shows a dialog, shows the
 * item's first message as an error, or sets the value.
 */
package com.brarato.modules.contract_tenant.element

import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.showError
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.ui.widget.XianYuNoPublishDialog

class ChannelElement(tag: String, val data: List<ChannelResponse>) :
    Element<ChannelResponse>(tag) {
    init {
        layoutId = R.layout.element_horizontal_recycler
        setDecoration(false)
    }

    /**
     * Created once per element, so every bind reattaches this same adapter and its data instead of
     * building a new one.
     */
    private val adapter = LabelAdapter(data)
    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    inner class LabelAdapter(data: List<ChannelResponse>) :
        BaseQuickAdapter<ChannelResponse, BaseViewHolder>(R.layout.item_channel_label_element, data) {

        /**
         * Lazy, so ThemeCache.primary is read on the first bind; the one drawable instance is then
         * shared by every highlighted label.
         */
        private val shapeThemeDrawable: GradientDrawable by lazy {
            com.brarato.base.utils.ResourceUtil.createShapeDrawable(radius = 2f, strokeWidth = 1f, strokeColor = ThemeCache.primary, solidColor = ThemeCache.primary)
        }

        /**
         * Lazy because mContext is only usable once the adapter is attached and binding rows.
         */
        private val shapeNormalDrawable: GradientDrawable by lazy {
            com.brarato.base.utils.ResourceUtil.createShapeDrawable(
                solidColor = ContextCompat.getColor(
                    mContext,
                    R.color.background
                ), radius = 2f
            )
        }

        override fun convert(helper: BaseViewHolder, item: ChannelResponse?) {
            val labelBtn = helper.getView<ImageView>(R.id.extraIcon)
            val txt = helper.getView<TextView>(R.id.labelTxt)
            txt.text = item?.title

            // The extra icon shows only for channelType 15; a null item hides it.
            labelBtn.setVisible(item?.channelType == 15)

            // Selection is matched by channelType, not by object identity, so any item sharing the
            // selected item's channelType is highlighted too.
            if (value?.channelType == item?.channelType) {
                txt.setTextColor(ThemeCache.primary)
                txt.background = shapeThemeDrawable
            } else {
                txt.setTxtColor(R.color.fontDark)
                txt.background = shapeNormalDrawable
            }
            txt.setOnClickListener {
                onLabelClick(item!!)
            }
        }
    }

    /**
     * Checks run in order: an item with published 3 and enabled 0 gets only the dialog, and the
     * value changes only when neither check matches.
     */
    private fun onLabelClick(item: ChannelResponse) {
        if (item.published == 3) {
            XianYuNoPublishDialog(context).show()
        } else if (item.enabled == 0) {
            // Falls back to an empty message when messages is null or empty.
            val msg = item.messages?.firstOrNull() ?: ""
            msg.showError()
        } else {
            // Only this branch changes the selection; the highlight is recomputed when rows are
            // next bound.
            value = item
        }
    }
}
