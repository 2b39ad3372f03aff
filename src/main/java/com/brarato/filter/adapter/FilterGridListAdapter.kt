/*
 * Binds each option of a grid filter to a text cell, styled by whether it is checked, with the
 * label from the converter or toString.
 */
package com.brarato.filter.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.createShapeDrawable
import com.brarato.base.utils.createShapeThemeDrawable
import com.brarato.filter.R
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity

class FilterGridListAdapter<T>(
    data: List<ListEntity<T>>,
    private val optionToString: Convert<T, String>?
) : BaseQuickAdapter<ListEntity<T>, BaseViewHolder>(R.layout.item_grid_list_filter_layout, data) {

    /**
     * Each drawable is built on first use and then shared by every cell in this adapter.
     */
    private val shapeThemeDrawable by lazy {
        createShapeThemeDrawable()
    }
    private val shapeNormalDrawable by lazy {
        createShapeDrawable(radius = 2f, strokeColor = ContextCompat.getColor(mContext, R.color.background))
    }

    override fun convert(helper: BaseViewHolder, item: ListEntity<T>) {
        // Entries without data return before binding, so their cell is not updated.
        item.data ?: return
        helper.getView<TextView>(R.id.tv_content).run {
            text = optionToString?.apply(item.data!!) ?: item.data.toString()
            paint.isFakeBoldText = item.isChecked
            setTextColor(if(item.isChecked) ThemeCache.primary else ContextCompat.getColor(mContext, R.color.fontNormal))
            // Checked cells get the theme drawable; the others get an outline with radius 2 in the
            // background color.
            background = if(item.isChecked) shapeThemeDrawable else shapeNormalDrawable
        }

    }

}
