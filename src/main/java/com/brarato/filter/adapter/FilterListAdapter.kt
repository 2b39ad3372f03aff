/*
 * Binds list filter options to text rows, showing the checked one in the theme color and in bold.
 */
package com.brarato.filter.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.base.cache.ThemeCache
import com.brarato.filter.R
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity

class FilterListAdapter<T>(data: List<ListEntity<T>>,
                           private val optionToString: Convert<T, String>?,
                           private val isNeedAll: Boolean)
    : BaseQuickAdapter<ListEntity<T>, BaseViewHolder>(R.layout.item_list_filter_layout, data) {

    override fun convert(helper: BaseViewHolder, item: ListEntity<T>) {
        helper.getView<TextView>(R.id.txt_content).run {
            // A null entry shows the fixed label only when isNeedAll is set. With isNeedAll false
            // and null data, the text is left as it was.
            when {
                isNeedAll && item.data == null -> text = "不限"
                item.data != null              -> text = optionToString?.apply(item.data!!)
                    ?: item.data.toString()
            }
            // Color and weight are set for every row, including the null one.
            setTextColor(if(item.isChecked) ThemeCache.primary else ContextCompat.getColor(mContext, R.color.fontDark))
            paint.isFakeBoldText = item.isChecked
        }
    }


}
