/*
 * Shows each time option's label, taken from the second half of its Int-String pair, in a list
 * cell. Checked entries get the theme color and fake bold text, and the others get the dark font
 * color.
 */
package com.brarato.modules.filtermenu.ui.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.filter.models.ListEntity

class FilterTimeAdapter(data: MutableList<ListEntity<Pair<Int, String>>>)
	: BaseQuickAdapter<ListEntity<Pair<Int, String>>, BaseViewHolder>(R.layout.item_filter, data) {
	override fun convert(helper: BaseViewHolder, item: ListEntity<Pair<Int, String>>) {
		val textView: TextView = helper.getView(com.brarato.jinxiu.R.id.tv_content)
		// A null data clears the text.
		textView.text = item.data?.second
		textView.setTextColor(if (item.isChecked) ThemeCache.primary else ContextCompat.getColor(mContext, R.color.fontDark))
		textView.paint.isFakeBoldText = item.isChecked
	}
}
