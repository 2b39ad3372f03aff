/*
 * Shows share images in a grid where the user picks up to limitSize of them, in order. Selection
 * lives in each bean's isSelected and selectedIndex fields in the shared data list. A tap on the
 * pick area toggles the item, renumbers the others so the selected ones stay numbered 1 to n, and
 * refreshes the whole list. A tap on the image opens a pager, and paths edited there are written
 * back into the list by position.
 */
package com.brarato.modules.house.share.ui.adapter

import android.annotation.SuppressLint
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.dp
import com.brarato.base.utils.ext.screenWidth
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.loadUrl
import com.brarato.modules.house.detail.view.ImagePagePop
import com.brarato.modules.house.share.service.entity.ImageSelectBean
import com.brarato.service.image.URLImage

import org.jetbrains.anko.dip

class EditShareImageAdapter(data: MutableList<ImageSelectBean>, private val limitSize: Int) :
    BaseQuickAdapter<ImageSelectBean, BaseViewHolder>(R.layout.item_edit_share_img, data) {
    /**
     * Built once on first use and shared by every selected cell as its badge background.
     */
    private val themeDrawable by lazy {
        ResourceUtil.createShapeDrawable(
            22f,
            22f,
            100f,
            solidColor = ThemeCache.primary
        )
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    override fun convert(helper: BaseViewHolder, item: ImageSelectBean) {
        val cardView = helper.getView<CardView>(R.id.cardView)
        // Four square cells per row, e.g. a 1080px screen at density 3 gives (1080 - 150) / 4 =
        // 232px.
        val itemWidth = (screenWidth() - 50.dp) / 4
        cardView.apply {
            val layoutParams = FrameLayout.LayoutParams(itemWidth, itemWidth)
            layoutParams.setMargins(mContext.dip(3f), mContext.dip(0f), mContext.dip(3), mContext.dip(6))
            setLayoutParams(layoutParams)
        }

        val llSelect = helper.getView<LinearLayout>(R.id.ll_select_container)
        val llPick = helper.getView<LinearLayout>(R.id.ll_pick)
        llPick.setOnClickListener {
            // The count is taken before toggling, so it is the number of images already picked.
            val selectedList = data.filter { it.isSelected }
            val selectSize = selectedList.size
            if (item.isSelected) { // 当前是选中状态，点击后取消选中
                item.isSelected = !item.isSelected
                val selectedIndex = item.selectedIndex // 当前值

                // 原来的值 -1
                val selectIterator = data.filter { it.isSelected }.iterator()
                while (selectIterator.hasNext()) {
                    val next = selectIterator.next()
                    // Only items numbered after the removed one shift down, e.g. removing 2 from
                    // 1,2,3 leaves 1,2.
                    if (next.selectedIndex > selectedIndex) {
                        next.selectedIndex = next.selectedIndex.minus(1)
                    }
                }
            } else {
                // Once the limit is reached, the tap only shows a message and changes nothing.
                if (selectSize < limitSize) {
                    // The new index equals the count after selecting, so the item is numbered
                    // last.
                    item.isSelected = true
                    // +1
                    item.selectedIndex = data.filter { it.isSelected }.size
                } else {
                    "只能选择${limitSize}张图片".showMsg()
                }
            }

            // The whole list is redrawn because other cells' numbers may have changed.
            notifyDataSetChanged()
        }

        llSelect.background = if (item.isSelected) themeDrawable else ContextCompat.getDrawable(
            mContext,
            R.drawable.bg_pick_normal
        )
        // 是否是选中状态
        helper.setGone(R.id.txt_select, item.isSelected)
        helper.setText(R.id.txt_select, item.selectedIndex.toString())


        val img = helper.getView<ImageView>(com.brarato.jinxiu.R.id.img)
        img.loadUrl(item.image)
        img.setOnClickListener {
            // The pager gets every image and opens at this item's position; each key in the
            // returned map is a position in data.
            ImagePagePop(mContext,
                data.map { imageBean ->
                    URLImage(imageBean.image, "", "")
                }.toList(), data.indexOf(item)).show { map ->
                map.forEach {
                    img.loadUrl(it.value.path)
                    data[it.key].image = it.value.path
                }
            }
        }
    }
}
