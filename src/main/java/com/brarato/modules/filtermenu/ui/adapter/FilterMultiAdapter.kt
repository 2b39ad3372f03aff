/*
 * Binds multi-select filter options to grid cells, four per row. Each entity's data becomes a
 * label through the optional converter, or toString when no converter is given. Its isChecked flag
 * chooses bold text, the theme color and the outlined drawable, or else the plain filled one. Cell
 * width is computed once from the screen width so that four cells and their gaps fill a row, and
 * every row after the first gets a top margin.
 */
package com.brarato.modules.filtermenu.ui.adapter

import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.screenWidth
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity

class FilterMultiAdapter<T>(data: MutableList<ListEntity<T>>, private val optionToString: Convert<T, String>? = null)
	: BaseQuickAdapter<ListEntity<T>, BaseViewHolder>(R.layout.item_filter_multi, data) {
	
	private val shapeThemeDrawable: GradientDrawable by lazy {
		ResourceUtil.createShapeDrawable(
			radius = 2.0F,
			strokeWidth = 1.0F,
			strokeColor = ThemeCache.primary
		)
	}
	
	// created lazily: mContext is only available once the adapter is attached
	private val shapeNormalDrawable: GradientDrawable by lazy {
		ResourceUtil.createShapeDrawable(
			radius = 2.0F,
			strokeWidth = 1.0F,
			solidColor = ContextCompat.getColor(mContext, R.color.background)
		)
	}
	
	private val count = 4
	
	/**
	 * This is the screen width less 16dp of padding on each side and three 10dp gaps, split four
	 * ways. At 1080 px and density 3 it is (1080 - 96 - 90) / 4 = 223 by integer division.
	 */
	private val itemWith: Int by lazy {
		(screenWidth() - 16.getDp().toInt().times(2) - 10.getDp().toInt() * (count - 1)) / count
	}
	
	override fun convert(helper: BaseViewHolder, item: ListEntity<T>) {
		val textView: TextView = helper.getView(com.brarato.jinxiu.R.id.tv_content)
		item.data?.let {
			textView.text = optionToString?.apply(it) ?: it.toString()
			textView.paint.isFakeBoldText = item.isChecked
			textView.setTextColor(if (item.isChecked) ThemeCache.primary else ContextCompat.getColor(mContext, R.color.fontNormal))
			textView.background = if (item.isChecked) shapeThemeDrawable else shapeNormalDrawable
			
			// The cast holds only while the text view sits directly in a GridLayoutManager; any
			// other parent throws ClassCastException.
			val layoutParams = textView.layoutParams as GridLayoutManager.LayoutParams
			layoutParams.width = itemWith //求出宽度
			//第一行不加
			layoutParams.setMargins(0, if (helper.layoutPosition > count - 1) 10.getDp().toInt() else 0, 0, 0)
			textView.layoutParams = layoutParams
		}
	}
}
